/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.FieldDescriptor;

/** An admin form: its description and its fields, in the order they were added. */
public class GuiConfigDescriptor {
    private String description;
    private final List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();

    public GuiConfigDescriptor() {
    }

    public GuiConfigDescriptor(String description) {
        this.description = description;
    }

    public void addField(FieldDescriptor field) {
        fields.add(field);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public List<FieldDescriptor> getFields() {
        return fields;
    }
}
