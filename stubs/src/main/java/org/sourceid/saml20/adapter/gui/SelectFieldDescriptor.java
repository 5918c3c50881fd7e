/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

/** A field whose value is one of the options. */
public class SelectFieldDescriptor extends FieldDescriptor {
    public SelectFieldDescriptor(String name, String description, String[] options) {
        super(name, description);
    }
}
