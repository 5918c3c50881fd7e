/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.wstrust.model;

public class BinarySecurityToken extends SecurityToken {
    private final String valueType;
    private String encodedData;

    public BinarySecurityToken(String id, String valueType) {
        super(id);
        this.valueType = valueType;
    }

    public String getValueType() {
        return valueType;
    }

    public String getEncodedData() {
        return encodedData;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }
}
