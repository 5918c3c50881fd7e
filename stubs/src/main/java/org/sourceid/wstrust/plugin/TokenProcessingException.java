/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.wstrust.plugin;

public class TokenProcessingException extends Exception {
    private static final long serialVersionUID = 1L;

    public TokenProcessingException(String message) {
        super(message);
    }
}
