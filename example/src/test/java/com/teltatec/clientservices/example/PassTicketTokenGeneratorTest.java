/*
 * Exercises a pass-ticket token generator loaded into the inherited test host: instance() builds
 * its settings map, host.load installs it under the id passticket, and each GET to /passticket
 * returns a text body that the tests match. One test starts a session validation service and stops
 * it in a finally block, so its port is freed even when an assertion fails; another points the
 * validation URL at port 1 with validation off and still expects a ticket. The remaining tests
 * read the descriptor directly and check that the host refuses bad settings.
 */
package com.teltatec.clientservices.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.teltatec.clientservices.aa.passticket.PassTicketTokenGenerator;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.stubs.SessionValidationService;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Test;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.wstrust.plugin.process.TokenPluginDescriptor;

public class PassTicketTokenGeneratorTest extends HostTestSupport {

    private static final String CLASS = PassTicketTokenGenerator.class.getName();

    /**
     * The keys are the admin field labels, so they must match the field names checked in
     * adminFormIsNamedFromTheManifest; validate is passed as the text "true" or "false".
     */
    private Map<String, String> instance(String validationUrl, String validate) {
        return settings("class", CLASS, "id", "passticket", "Application", "IMSP", "PassTicket Private key", "0123456789ABCDEF",
                "Validation URL", validationUrl, "Validate SMSession", validate);
    }

    @Test
    public void aLiveSessionGetsAPassTicketAndADeadOneNone() throws Exception {
        Properties serviceSettings = new Properties();
        // The service accepts only the comma-separated session ids listed here; session-carol is
        // left out so that it can serve as the dead session below.
        serviceSettings.setProperty("sessions", "session-alice,session-bob,session-??>");
        HttpServer service = SessionValidationService.start(serviceSettings);
        try {
            // The service's port is only known once it has started, so the URL is built from its
            // bound address.
            host.load(instance("http://localhost:" + service.getAddress().getPort() + "/1", "true"));

            String alice = get("/passticket?subject=alice&SMSESSION=session-alice").body().trim();
            String bob = get("/passticket?subject=bob&SMSESSION=session-bob").body().trim();
            // A ticket is the token type, a space and eight uppercase letters or digits; the body
            // is the assertion message, so a mismatch shows it.
            assertTrue(alice, alice.matches("urn:passticket [A-Z0-9]{8}"));
            assertTrue(bob, bob.matches("urn:passticket [A-Z0-9]{8}"));
            assertNotEquals(alice, bob);
            // its Base64 has a '/', which must not split the service's path
            assertTrue(get("/passticket?subject=carol&SMSESSION=session-%3F%3F%3E").body().startsWith("urn:passticket "));

            // session-carol is not in the service's list, so validation fails and the body must
            // start with FAILURE: and mention 401.
            String dead = get("/passticket?subject=alice&SMSESSION=session-carol").body();
            assertTrue(dead, dead.startsWith("FAILURE: ") && dead.contains("401"));
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void uncheckedValidateSMSessionCallsNoService() throws Exception {
        // Nothing answers on port 1, so any call to the validation URL would fail; with Validate
        // SMSession set to false a ticket must still come back for any session value.
        host.load(instance("http://localhost:1/1", "false"));

        assertTrue(get("/passticket?subject=alice&SMSESSION=any").body().trim().matches("urn:passticket [A-Z0-9]{8}"));
    }

    @Test
    public void adminFormIsNamedFromTheManifest() throws Exception {
        // The descriptor comes from a fresh instance, with no host or settings involved.
        PluginDescriptor descriptor = new PassTicketTokenGenerator().getPluginDescriptor();

        assertEquals("PassTicket Token Generator 1.0", descriptor.getName());
        // The cast is needed to read the token type, which is the prefix of every issued ticket.
        assertEquals("urn:passticket", ((TokenPluginDescriptor) descriptor).getTokenType());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("subject", "SMSESSION")), descriptor.getAttributeContractSet());
        List<FieldDescriptor> fields = descriptor.getGuiConfigDescriptor().getFields();
        // Field order is fixed here, which is why fields.get(3) below is Validate SMSession.
        assertEquals(Arrays.asList("Application", "PassTicket Private key", "Validation URL", "Validate SMSession"),
                fields.stream().map(FieldDescriptor::getName).collect(Collectors.toList()));
        assertEquals("true", fields.get(3).getDefaultValue());
    }

    @Test
    public void hostRefusesABlankRequiredFieldAndABadUrl() throws Exception {
        Map<String, String> blank = instance("http://localhost:1/1", "true");
        // A single space must be refused just like an empty value.
        blank.put("Application", " ");
        assertRefused(blank, "'Application' is required.");

        assertRefused(instance("not a url", "true"), "'Validation URL' is not a valid URL.");
    }
}
