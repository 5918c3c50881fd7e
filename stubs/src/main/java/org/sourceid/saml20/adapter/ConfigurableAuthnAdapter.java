/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter;

import org.sourceid.saml20.adapter.conf.Configuration;

public interface ConfigurableAuthnAdapter {
    void configure(Configuration configuration);
}
