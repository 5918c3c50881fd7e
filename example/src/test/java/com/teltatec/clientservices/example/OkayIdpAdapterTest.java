/*
 * Tests OkayIdpAdapter end to end through the example host, against an in-process stub Okay
 * service with one tenant and two enrolled users. Each login runs as a browser would: start at
 * /okay, scrape the rendered form and post it to the stub, follow the callback the stub redirects
 * to, then resume at /okay for the result. The tests cover enrolled and unknown users, replayed
 * and state-less callbacks, the fail modes when the service is down, and the admin form.
 */
package com.teltatec.clientservices.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.teltatec.clientservices.product.integrationkit.okay.OkayIdpAdapter;
import com.teltatec.clientservices.product.integrationkit.okay.configuration.OkayAdapterConfiguration;
import com.teltatec.stubs.OkayService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;

public class OkayIdpAdapterTest extends HostTestSupport {

    /**
     * This is the line the host prints for a FAILURE status that the adapter did not answer
     * itself.
     */
    private static final String NOT_AUTHENTICATED = "FAILURE: the adapter did not authenticate the user.\n";

    private HttpServer okay;

    @Before
    public void startOkay() throws Exception {
        Properties settings = new Properties();
        // The tenant and secret given to the stub match those in instance(). Only alice and bob
        // are enrolled.
        settings.setProperty("tenant.demo", "demo-secret");
        settings.setProperty("enrolled", "alice,bob");
        okay = OkayService.start(settings);
        // JUnit runs the base class's @Before first, so the host is already started when this
        // instance loads.
        host.load(instance("okay", "http://localhost:" + okay.getAddress().getPort(), "secure"));
    }

    @After
    public void stopOkay() {
        okay.stop(0);
    }

    private static Map<String, String> instance(String id, String hostUrl, String failMode) {
        // The keys are the adapter's field names, not the labels shown in the admin form.
        return settings("class", OkayIdpAdapter.class.getName(), "id", id, "Okay Tenant Id", "demo", "Okay secret", "demo-secret",
                "Okay Host URL", hostUrl, "Failmode", failMode, "Okay AUTH type", "push");
    }

    /** Starts a login and submits the adapter's form to the Okay service: the callback it redirects to. */
    private String approve(String user) throws Exception {
        String page = get("/okay?userid=" + user).body();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find());
        StringBuilder form = new StringBuilder();
        // Each name and value attribute pair of the page becomes a form parameter, sent as written
        // without URL-encoding.
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (input.find()) {
            form.append(input.group(1)).append('=').append(input.group(2)).append('&');
        }
        // The stub answers the form with a redirect. The client does not follow it, so its
        // Location header gives the callback.
        return post(action.group(1), form.toString()).headers().firstValue("Location").get();
    }

    /** The callback, then the resume path it redirects to. */
    private String callBack(String callback) throws Exception {
        HttpResponse<String> redirect = send(HttpRequest.newBuilder(URI.create(callback)));
        // The callback must redirect to the resume path, and the GET that follows carries no
        // userid, so the session's user is used.
        assertEquals("http://localhost:" + port + "/okay", redirect.headers().firstValue("Location").get());
        return get("/okay").body();
    }

    @Test
    public void enrolledUsersSucceedWithTheirName() throws Exception {
        assertEquals("SUCCESS: alice {username=alice}\n", callBack(approve("alice")));
        // A fresh session keeps bob's login apart from alice's.
        newBrowser();
        assertEquals("SUCCESS: bob {username=bob}\n", callBack(approve("bob")));
    }

    @Test
    public void aUserNotEnrolledFails() throws Exception {
        assertEquals(NOT_AUTHENTICATED, callBack(approve("carol")));
    }

    @Test
    public void aReplayedCallbackIsRefused() throws Exception {
        String callback = approve("alice");
        callBack(callback);

        // The replayed callback's own response is ignored. The error it leaves shows when the
        // login resumes.
        send(HttpRequest.newBuilder(URI.create(callback)));
        assertEquals("FAILURE: Login response is inconsistent.\n", get("/okay").body());
    }

    @Test
    public void aCallbackWithNoStateFails() throws Exception {
        approve("alice");

        String answer = callBack("http://localhost:" + port + "/okay-callback/okay?code=abc");
        assertTrue(answer, answer.startsWith("FAILURE: ") && answer.endsWith(" did not return a state.\n"));
    }

    @Test
    public void theFailureModeDecidesWhenOkayCannotBeContacted() throws Exception {
        // Once the stub is stopped its port refuses connections, so every instance below fails its
        // health check.
        okay.stop(0);
        String down = "http://localhost:" + okay.getAddress().getPort();
        host.load(instance("safe", down, "safe"));
        // A blank fail mode behaves like "secure".
        host.load(instance("blank", down, ""));

        assertEquals(NOT_AUTHENTICATED, get("/okay?userid=alice").body());
        assertEquals(NOT_AUTHENTICATED, get("/blank?userid=alice").body());
        assertEquals("SUCCESS: alice {username=alice}\n", get("/safe?userid=alice").body());
    }

    @Test
    public void adminFormRequiresEachValueByItsLabel() throws Exception {
        List<FieldDescriptor> fields = OkayAdapterConfiguration.makeAdapterConfigurationGuiDescription().getFields();
        assertEquals(Arrays.asList("Tenant ID", "Client Secret", "API Hostname", "Failure Mode", "Auth Type", "Template Name"),
                fields.stream().map(FieldDescriptor::getLabel).collect(Collectors.toList()));
        // Index 3 is Failure Mode and index 5 is Template Name, in the label order checked above.
        assertEquals("secure", fields.get(3).getDefaultValue());
        assertEquals("attribute.form.template.html", fields.get(5).getDefaultValue());
        assertEquals(Collections.singleton("username"), new OkayIdpAdapter().getAdapterDescriptor().getAttributeContractSet());

        Map<String, String> blank = instance("x", "http://localhost:1", "secure");
        // A secret of one space counts as missing, like the empty tenant. The messages appear in
        // field order.
        blank.put("Okay secret", " ");
        blank.put("Okay Tenant Id", "");
        assertRefused(blank, "'Tenant ID' is required. 'Client Secret' is required.");
    }
}
