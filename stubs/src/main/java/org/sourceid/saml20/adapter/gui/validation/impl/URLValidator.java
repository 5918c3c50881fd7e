/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui.validation.impl;

import java.net.MalformedURLException;
import java.net.URL;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/** A value that is not a URL fails; a blank one is left to RequiredFieldValidator. */
public class URLValidator implements FieldValidator {
    public void validate(Field field) throws ValidationException {
        if (field.getValue() != null && !field.getValue().trim().isEmpty()) {
            try {
                new URL(field.getValue());
            } catch (MalformedURLException e) {
                throw new ValidationException("'" + field.getName() + "' is not a valid URL.");
            }
        }
    }
}
