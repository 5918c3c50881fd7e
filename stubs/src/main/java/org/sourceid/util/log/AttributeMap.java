/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.util.log;

import java.util.LinkedHashMap;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

/** Attributes by name, as a password credential validator returns them. */
public class AttributeMap extends LinkedHashMap<String, AttributeValue> {
    private static final long serialVersionUID = 1L;

    public AttributeValue put(String name, String value) {
        return put(name, new AttributeValue(value));
    }
}
