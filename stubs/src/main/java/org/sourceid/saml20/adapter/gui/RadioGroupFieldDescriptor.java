/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

public class RadioGroupFieldDescriptor extends FieldDescriptor {
    private final String[] options;

    public RadioGroupFieldDescriptor(String name, String description, String[] options) {
        super(name, description);
        this.options = options;
    }

    public String[] getOptions() {
        return options;
    }
}
