/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

public class TextAreaFieldDescriptor extends FieldDescriptor {
    public TextAreaFieldDescriptor(String name, String description, int rows, int columns) {
        super(name, description);
    }
}
