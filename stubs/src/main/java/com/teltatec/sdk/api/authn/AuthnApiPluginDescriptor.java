/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.api.authn;

public class AuthnApiPluginDescriptor {
    private final boolean interactive;

    private AuthnApiPluginDescriptor(boolean interactive) {
        this.interactive = interactive;
    }

    public static class Builder {
        private boolean interactive;

        public Builder interactive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        public AuthnApiPluginDescriptor build() {
            return new AuthnApiPluginDescriptor(interactive);
        }
    }
}
