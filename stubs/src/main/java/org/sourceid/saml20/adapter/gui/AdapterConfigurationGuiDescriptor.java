/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.gui;

import com.teltatec.sdk.GuiConfigDescriptor;

/** An adapter's admin form. */
public class AdapterConfigurationGuiDescriptor extends GuiConfigDescriptor {
    public AdapterConfigurationGuiDescriptor() {
    }

    public AdapterConfigurationGuiDescriptor(String description) {
        super(description);
    }
}
