/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/** A value that is not an integer fails; a blank one is left to RequiredFieldValidator. */
public class IntegerValidator implements FieldValidator {
    public void validate(Field field) throws ValidationException {
        if (field.getValue() != null && !field.getValue().trim().isEmpty()) {
            try {
                Integer.parseInt(field.getValue());
            } catch (NumberFormatException e) {
                throw new ValidationException("'" + field.getName() + "' must be an integer.");
            }
        }
    }
}
