/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.api.authn;

/** Marks a plug-in that the authentication API may drive; the host here does not use it. */
public interface AuthnApiPlugin {
}
