/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.template;

public class TemplateRendererUtilException extends Exception {
    private static final long serialVersionUID = 1L;

    public TemplateRendererUtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
