/*
 * Adds a second factor to a login through an external Okay service, in two passes through
 * lookupAuthN. On the first pass it checks the service's /health. It then stores a random state
 * and the resume path in a StateSupportWrapper made for that resume path, hands the wrapper to the
 * shared OkayIdpHandler, and renders a form that sends the user, tenant, state and callback URL to
 * the service's /authorize. On a later pass the wrapper holds an error or a code; a code is posted
 * to /verify with the tenant and secret, and the step succeeds only if the service names the same
 * user the login arrived with. When the service can't be contacted, the configured fail mode
 * decides the outcome.
 */
package com.teltatec.clientservices.product.integrationkit.okay;

import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration.ApiHostnameField;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration.AuthTypeField;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration.ClientSecretField;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration.FailModeField;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration.TemplateField;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration.TenantIdField;
import com.teltatec.clientservices.product.integrationkit.okay.session.StateSupportFactory;
import com.teltatec.clientservices.product.integrationkit.okay.session.StateSupportWrapper;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.AuthnAdapterResponse.AUTHN_STATUS;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.websso.servlet.adapter.HandlerRegistry;

/**
 * Sends the user to the Okay service with a fresh state, and on the way back checks with the
 * service, server to server, which user it approved the returned code for.
 */
public class OkayIdpAdapter implements IdpAuthenticationAdapterV2 {

    /**
     * One SecureRandom is shared by every login on every instance. It supplies the 16 random bytes
     * of each state.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StateSupportFactory stateSupportFactory = new StateSupportFactory();
    /**
     * One handler per adapter instance. configure registers it at the callback path, and each
     * login that reaches the redirect gives it that login's wrapper.
     */
    private final OkayIdpHandler handler = new OkayIdpHandler();

    private String tenantId;
    private String clientSecret;
    private String apiHostname;
    private String failMode;
    private String authType;
    private String template;
    private String callbackPath;

    @Override
    public void configure(Configuration configuration) {
        // Settings are read once here and kept in fields, so a changed configuration takes effect
        // only through another configure call.
        tenantId = TenantIdField.getFieldValue(configuration);
        clientSecret = ClientSecretField.getFieldValue(configuration);
        apiHostname = ApiHostnameField.getFieldValue(configuration);
        failMode = FailModeField.getFieldValue(configuration);
        authType = AuthTypeField.getFieldValue(configuration);
        template = TemplateField.getFieldValue(configuration);
        // The instance id is part of the path, so two configured instances register separate
        // handlers. For example, instance "okay" gets "/okay-callback/okay".
        callbackPath = "/okay-callback/" + configuration.getId();
        HandlerRegistry.registerHandler(callbackPath, handler);
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        // The attribute contract is the single attribute "username", which success() fills.
        return new IdpAuthnAdapterDescriptor(this, OkayIdpAdapter.class.getPackage().getImplementationTitle(),
                Collections.singleton("username"), false, OkayAdapterConfiguration.makeAdapterConfigurationGuiDescription(), false);
    }

    @Override
    public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters)
            throws AuthnAdapterException, IOException {
        // This is the user named by the earlier authentication step. It is compared against the
        // user the service reports at /verify.
        final String username = (String) inParameters.get(IN_PARAMETER_NAME_USERID);
        final String resumePath = (String) inParameters.get(IN_PARAMETER_NAME_RESUME_PATH);
        final StateSupportWrapper stateSupportWrapper = stateSupportFactory.make(resumePath);

        // removeAttribute returns the stored error and clears it, so an error is reported on one
        // pass only; any stored error ends the step with an exception.
        final String error = (String) stateSupportWrapper.removeAttribute("error", req, resp);
        if (error != null) {
            throw new AuthnAdapterException(error);
        }
        final String code = stateSupportWrapper.getCode(req, resp);
        if (code != null) {
            // The code is cleared before /verify is called, so a later pass on the same stored
            // state does not verify it a second time.
            stateSupportWrapper.removeAttribute("code", req, resp);
            final String approvedUser;
            try {
                // Values are URL-encoded into the form body. Only a connection failure or a 5xx
                // answer raises IOException and goes to the fail mode; any other non-200 answer
                // gives null.
                approvedUser = call("/verify", "tenant=" + encode(tenantId) + "&secret=" + encode(clientSecret) + "&code=" + encode(code));
            } catch (IOException e) {
                return failMode(username);
            }
            // The match is exact and case-sensitive. If Okay returns "alice" for user "alice", the
            // result is SUCCESS; if it returns null or "Alice", the result is FAILURE.
            return approvedUser != null && approvedUser.equals(username) ? success(username) : status(AUTHN_STATUS.FAILURE);
        }

        try {
            // The health check runs before the user is sent away, so an unreachable service falls
            // to the fail mode at once. A non-200 answer below 500 is ignored here and the login
            // goes on.
            call("/health", null);
        } catch (IOException e) {
            return failMode(username);
        }
        final byte[] stateBytes = new byte[16];
        RANDOM.nextBytes(stateBytes);
        // HexFormat.of() writes lower-case digits, so the 16 bytes become a 32-character state.
        final String state = HexFormat.of().formatHex(stateBytes);
        stateSupportWrapper.setAttribute("state", state, req, resp);
        stateSupportWrapper.setAttribute("resumePath", resumePath, req, resp);
        handler.setStateSupportWrapper(stateSupportWrapper);

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", apiHostname + "/authorize");
        params.put("tenant", tenantId);
        params.put("authType", authType);
        params.put("user", username);
        params.put("state", state);
        params.put("callback", inParameters.get(IN_PARAMETER_NAME_SERVER_BASE_URL) + callbackPath);
        try {
            // The rendered page is written to resp, and IN_PROGRESS tells the host the step is not
            // finished. A rendering error becomes an AuthnAdapterException.
            TemplateRendererUtil.render(req, resp, template, params);
        } catch (TemplateRendererUtilException e) {
            throw new AuthnAdapterException(e.getMessage());
        }
        return status(AUTHN_STATUS.IN_PROGRESS);
    }

    /**
     * Calls the Okay service: a GET without a body, else a form POST. Returns the answer's text; a
     * refusal gives null, a service that can't be contacted an IOException.
     */
    private String call(String path, String form) throws IOException {
        final HttpURLConnection con = (HttpURLConnection) new URL(apiHostname + path).openConnection();
        if (form != null) {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the answer. Codes of 500 and above count
        // as the service being unavailable; codes from 201 to 499 count as a refusal.
        if (con.getResponseCode() >= 500) {
            throw new IOException("Okay answered " + con.getResponseCode());
        }
        if (con.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = con.getInputStream()) {
            // The trim drops a trailing newline, which would otherwise break the equality test in
            // lookupAuthN.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static String encode(String value) {
        // Form encoding turns spaces into "+" and escapes "&" and "=", so a value can't add or
        // split parameters.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Okay can't be contacted: 'safe' lets the user of the primary authentication in, 'secure' does not. */
    private AuthnAdapterResponse failMode(String username) {
        // Only the exact, case-sensitive "safe" lets the user in. Blank, "SAFE" or any other value
        // acts as "secure".
        return "safe".equals(failMode) ? success(username) : status(AUTHN_STATUS.FAILURE);
    }

    private static AuthnAdapterResponse success(String username) {
        final AuthnAdapterResponse response = status(AUTHN_STATUS.SUCCESS);
        response.setUsername(username);
        // The attribute map is a modifiable HashMap holding the single entry "username", matching
        // the descriptor's attribute contract.
        response.setAttributeMap(new HashMap<String, Object>(Collections.singletonMap("username", username)));
        return response;
    }

    private static AuthnAdapterResponse status(AUTHN_STATUS authnStatus) {
        final AuthnAdapterResponse response = new AuthnAdapterResponse();
        response.setAuthnStatus(authnStatus);
        return response;
    }
}
