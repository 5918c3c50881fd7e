/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.attribute;

public class AttributeValue {
    private final String value;

    public AttributeValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
