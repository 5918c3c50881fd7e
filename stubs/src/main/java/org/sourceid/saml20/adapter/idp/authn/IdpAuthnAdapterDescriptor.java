/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.idp.authn;

import com.teltatec.sdk.PluginDescriptor;

import java.util.Set;

import org.sourceid.saml20.adapter.ConfigurableAuthnAdapter;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

/** An IdP adapter's descriptor; the last flag is not read here. */
public class IdpAuthnAdapterDescriptor extends PluginDescriptor {
    public IdpAuthnAdapterDescriptor(ConfigurableAuthnAdapter adapter, String name, Set<String> contract,
            boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor, boolean lastFlag) {
        super(name, adapter, guiDescriptor);
        setAttributeContractSet(contract);
        setSupportsExtendedContract(supportsExtendedContract);
    }
}
