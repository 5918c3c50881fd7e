/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.Field;

/** Checks one saved value; the host refuses the instance when it throws. */
public interface FieldValidator {
    void validate(Field field) throws ValidationException;
}
