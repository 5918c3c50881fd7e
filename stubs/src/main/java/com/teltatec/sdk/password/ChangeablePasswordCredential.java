/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.password;

import java.util.Map;

public interface ChangeablePasswordCredential {
    boolean isPasswordChangeable();

    PasswordChangeResult changePassword(String username, String oldPassword, String newPassword, Map<String, Object> inParameters)
            throws PasswordValidationException;
}
