/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk;

import java.util.Map;

/** What an adapter's lookupAuthN answers: its status and, on success, the user and the attributes. */
public class AuthnAdapterResponse {
    public enum AUTHN_STATUS {
        SUCCESS, FAILURE, IN_PROGRESS
    }

    private AUTHN_STATUS authnStatus;
    private String username;
    private Map<String, Object> attributeMap;

    public AUTHN_STATUS getAuthnStatus() {
        return authnStatus;
    }

    public void setAuthnStatus(AUTHN_STATUS authnStatus) {
        this.authnStatus = authnStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<String, Object> attributeMap) {
        this.attributeMap = attributeMap;
    }
}
