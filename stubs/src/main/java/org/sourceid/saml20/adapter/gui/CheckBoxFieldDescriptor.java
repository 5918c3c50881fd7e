/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

public class CheckBoxFieldDescriptor extends FieldDescriptor {
    public CheckBoxFieldDescriptor(String name, String description) {
        super(name, description);
    }

    public void setDefaultValue(boolean defaultValue) {
        setDefaultValue(String.valueOf(defaultValue));
    }
}
