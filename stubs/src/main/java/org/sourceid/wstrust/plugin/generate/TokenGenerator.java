/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.wstrust.plugin.generate;

import com.teltatec.sdk.PluginDescriptor;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.wstrust.model.SecurityToken;
import org.sourceid.wstrust.plugin.TokenProcessingException;

public interface TokenGenerator {
    void configure(Configuration configuration);

    PluginDescriptor getPluginDescriptor();

    SecurityToken generateToken(TokenContext context) throws TokenProcessingException;
}
