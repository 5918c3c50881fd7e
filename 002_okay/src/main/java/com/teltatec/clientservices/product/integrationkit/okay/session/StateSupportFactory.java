/*
 * Builds a new StateSupportWrapper bound to the given resume path.
 */
package com.teltatec.clientservices.product.integrationkit.okay.session;

public class StateSupportFactory {

    public StateSupportWrapper make(String resumePath) {
        return new StateSupportWrapper(resumePath);
    }

}
