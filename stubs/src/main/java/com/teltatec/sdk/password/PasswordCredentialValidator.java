/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.password;

import com.teltatec.sdk.PluginDescriptor;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.util.log.AttributeMap;

public interface PasswordCredentialValidator {
    PluginDescriptor getPluginDescriptor();

    void configure(Configuration configuration);

    /** The user's attributes, or null when the check failed. */
    AttributeMap processPasswordCredential(String username, String password) throws PasswordValidationException;
}
