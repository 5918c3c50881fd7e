/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter;

public class AuthnAdapterException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthnAdapterException(String message) {
        super(message);
    }
}
