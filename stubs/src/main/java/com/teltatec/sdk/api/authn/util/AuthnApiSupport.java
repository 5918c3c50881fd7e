/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.api.authn.util;

public class AuthnApiSupport {
    private static final AuthnApiSupport DEFAULT = new AuthnApiSupport();

    public static AuthnApiSupport getDefault() {
        return DEFAULT;
    }
}
