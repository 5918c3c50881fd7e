/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;

/** One field of an admin form: its name (the key its value is saved under), label, default and validators. */
public abstract class FieldDescriptor {
    private final String name;
    private String label;
    private String defaultValue;
    private final List<FieldValidator> validators = new ArrayList<FieldValidator>();

    protected FieldDescriptor(String name, String description) {
        this.name = name;
        this.label = name;
    }

    public void addValidator(FieldValidator validator) {
        validators.add(validator);
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<FieldValidator> getValidators() {
        return validators;
    }
}
