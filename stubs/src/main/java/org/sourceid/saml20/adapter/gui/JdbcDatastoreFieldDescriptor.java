/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

/** Its value is a datastore id, which com.teltatec.access.DataSourceAccessor opens. */
public class JdbcDatastoreFieldDescriptor extends FieldDescriptor {
    public JdbcDatastoreFieldDescriptor(String name, String description) {
        super(name, description);
    }
}
