/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.password;

/** A failed check whose message the user is shown. */
public class PasswordCredentialValidatorAuthnException extends PasswordValidationException {
    private static final long serialVersionUID = 1L;

    public PasswordCredentialValidatorAuthnException(boolean recoverable, String message) {
        super(message);
    }
}
