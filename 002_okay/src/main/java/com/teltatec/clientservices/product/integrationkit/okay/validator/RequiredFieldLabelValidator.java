package com.teltatec.clientservices.product.integrationkit.okay.validator;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.conf.HashedField;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * Abstracts out the label into an injectable field.
 *
 * When validation fails, the message uses the given UI label:
 *
 * <pre>
 *     '[LABEL]' is required.
 * </pre>
 */
@SuppressWarnings({ "unchecked" })
public class RequiredFieldLabelValidator extends RequiredFieldValidator {

    // Used only to build the "'[LABEL]' is required." message.
    private final String label;

    /**
     * @param label String
     */
    public RequiredFieldLabelValidator(final String label) {
        super();
        this.label = label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(final Field field) throws ValidationException {
        final String fieldValue = field.getValue();
        // Blank means null, empty, or whitespace only, so "   " fails like "".
        if (fieldValue == null || fieldValue.trim().length() == 0) {
            // A blank non-hashed field fails at once.
            if (!(field instanceof HashedField)) {
                throw new ValidationException("'" + label + "' is required.");
            }
            // For a HashedField, the plain-text value is checked as well, and validation fails
            // only if it is also blank.
            HashedField hf = (HashedField) field;
            final String newValue = hf.getPlainTextValue();
            if (newValue == null || newValue.trim().length() == 0) {
                throw new ValidationException("'" + label + "' is required.");
            }
        }
    }
}
