/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.wstrust.model;

/** A token that a token generator issues. */
public abstract class SecurityToken {
    private final String id;

    protected SecurityToken(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
