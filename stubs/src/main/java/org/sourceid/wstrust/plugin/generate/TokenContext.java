/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.wstrust.plugin.generate;

import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

/** The attributes a token is issued for. */
public class TokenContext {
    private final Map<String, AttributeValue> subjectAttributes;

    public TokenContext(Map<String, AttributeValue> subjectAttributes) {
        this.subjectAttributes = subjectAttributes;
    }

    public Map<String, AttributeValue> getSubjectAttributes() {
        return subjectAttributes;
    }
}
