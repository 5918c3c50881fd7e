/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/** A blank value fails. */
public class RequiredFieldValidator implements FieldValidator {
    public void validate(Field field) throws ValidationException {
        if (field.getValue() == null || field.getValue().trim().isEmpty()) {
            throw new ValidationException("'" + field.getName() + "' is required.");
        }
    }
}
