/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk;

import java.util.Set;

/** What the host reads of a plug-in: its name, its admin form and its attribute contract. */
public class PluginDescriptor {
    private final String name;
    private final Object plugin;
    private final GuiConfigDescriptor guiConfigDescriptor;
    private Set<String> attributeContractSet;
    private boolean supportsExtendedContract;

    public PluginDescriptor(String name, Object plugin, GuiConfigDescriptor guiConfigDescriptor) {
        this.name = name;
        this.plugin = plugin;
        this.guiConfigDescriptor = guiConfigDescriptor;
    }

    public void setAttributeContractSet(Set<String> attributeContractSet) {
        this.attributeContractSet = attributeContractSet;
    }

    public void setSupportsExtendedContract(boolean supportsExtendedContract) {
        this.supportsExtendedContract = supportsExtendedContract;
    }

    public String getName() {
        return name;
    }

    public GuiConfigDescriptor getGuiConfigDescriptor() {
        return guiConfigDescriptor;
    }

    public Set<String> getAttributeContractSet() {
        return attributeContractSet;
    }
}
