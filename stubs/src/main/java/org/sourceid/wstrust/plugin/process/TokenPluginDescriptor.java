/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.wstrust.plugin.process;

import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;

import java.util.Set;

/** A token plug-in's descriptor, with the token type it handles. */
public class TokenPluginDescriptor extends PluginDescriptor {
    private final String tokenType;

    public TokenPluginDescriptor(String name, Object plugin, GuiConfigDescriptor guiConfigDescriptor, String tokenType,
            Set<String> contract) {
        super(name, plugin, guiConfigDescriptor);
        this.tokenType = tokenType;
        setAttributeContractSet(contract);
    }

    public String getTokenType() {
        return tokenType;
    }
}
