/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.ConfigurableAuthnAdapter;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/** An IdP adapter as the host calls it: its descriptor, then lookupAuthN for each request of a login. */
public interface IdpAuthenticationAdapterV2 extends ConfigurableAuthnAdapter {
    String IN_PARAMETER_NAME_USERID = "com.teltatec.adapter.input.parameter.userid";
    String IN_PARAMETER_NAME_CHAINED_ATTRIBUTES = "com.teltatec.adapter.input.parameter.chained.attributes";
    String IN_PARAMETER_NAME_SERVER_BASE_URL = "com.teltatec.adapter.input.parameter.server.base.url";
    String IN_PARAMETER_NAME_RESUME_PATH = "com.teltatec.adapter.input.parameter.resume.path";

    IdpAuthnAdapterDescriptor getAdapterDescriptor();

    AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters)
            throws AuthnAdapterException, IOException;
}
