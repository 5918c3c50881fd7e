/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.password;

public class PasswordChangeResult {
}
