/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

public class TextFieldDescriptor extends FieldDescriptor {
    private final boolean encrypted;

    public TextFieldDescriptor(String name, String description) {
        this(name, description, false);
    }

    /** An encrypted field's value is saved hashed (see HashedField). */
    public TextFieldDescriptor(String name, String description, boolean encrypted) {
        super(name, description);
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
