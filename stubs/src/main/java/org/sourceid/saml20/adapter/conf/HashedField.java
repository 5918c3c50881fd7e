/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.conf;

import org.apache.commons.codec.digest.DigestUtils;

/** A secret field: its value is the SHA-256 hash of the text entered, which is kept beside it. */
public class HashedField extends Field {
    private final String plainTextValue;

    public HashedField(String name, String plainTextValue) {
        super(name, plainTextValue == null || plainTextValue.trim().isEmpty() ? "" : DigestUtils.sha256Hex(plainTextValue));
        this.plainTextValue = plainTextValue;
    }

    public String getPlainTextValue() {
        return plainTextValue;
    }
}
