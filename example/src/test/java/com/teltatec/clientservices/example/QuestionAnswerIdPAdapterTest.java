/*
 * Drives a question-and-answer IdP adapter through the inherited host against a fresh database:
 * before each test, createDatabase builds the schema, seeds two Base64-encoded questions and loads
 * the default instance qa, and closeDatabase closes the connection afterwards. user() seeds a user
 * with a salt and the answers rex and oslo, stored in whatever form a given SQL expression
 * produces. login() starts an authentication, answer() posts the question form, and attempts()
 * sums the stored attempt counters. The tests cover wrong and right answers, the attempt limit and
 * lockout, bad forms, enrolment of unknown users, each security level, session reuse and the admin
 * descriptor.
 */
package com.teltatec.clientservices.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.QuestionAnswerIdPAdapter;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.QuestionAnswerIdPAdapterConfiguration;
import com.teltatec.sdk.PluginDescriptor;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Field;

public class QuestionAnswerIdPAdapterTest extends HostTestSupport {

    /**
     * The redirect for an unknown user must start with this URL, followed by an encoded
     * ssoTargetUrl.
     */
    private static final String SSO_URL = "http://qa.example/sso?TargetResource=answers";
    /**
     * Level-2 storage of an answer: the SHA-256 of the decoded salt bytes followed by the answer,
     * in Base64; the ? is the answer that user() binds.
     */
    private static final String LEVEL_2 = "TO_BASE64(UNHEX(SHA2(CONCAT(FROM_BASE64(salt), ?), 256)))";

    private Connection db;

    @Before
    public void createDatabase() throws Exception {
        // test-qa is the same datastore id that instance() gives as Database Datastore, so the
        // adapter and this connection see the same tables.
        db = database("test-qa", "security_test_qa", "../003_adapter/src/main/resources/sql/qa-schema.sql");
        try (Statement statement = db.createStatement()) {
            // Question texts are stored Base64-encoded; user() refers to these two as question ids
            // 1 and 2.
            statement.execute("INSERT INTO QAQUESTION (question) VALUES (TO_BASE64('First pet?')), (TO_BASE64('Home town?'))");
        }
        // qa uses security level 2 with SHA-256 and Base64, keeps no session and has a timeout of
        // 60; tests that load no instance of their own use it.
        host.load(instance("qa", "2", "SHA-256", "Base64", "None", "60"));
    }

    @After
    public void closeDatabase() throws Exception {
        db.close();
    }

    /**
     * Two answer attempts are allowed for each question, which the lockout test counts on.
     */
    private static Map<String, String> instance(String id, String level, String algorithm, String encoding, String sessionState,
            String timeout) {
        return settings("class", QuestionAnswerIdPAdapter.class.getName(), "id", id, "Database Datastore", "test-qa",
                "User Table Name", "QAUSER", "Question Table Name", "QAQUESTION", "Answer Table Name", "QAANSWER",
                "Security Level", level, "Hash Algorithm", algorithm, "Encoding Method", encoding,
                "Number of Answer Attempts Allowed", "2", "Question & Answer Website SSO URL", SSO_URL,
                "Session State", sessionState, "Session Timeout", timeout);
    }

    /** A user with the salt given by saltSql and the answers 'rex' (question 1) and 'oslo' (question 2), secured by answerSql. */
    private void user(String username, String saltSql, String answerSql) throws Exception {
        try (Statement statement = db.createStatement()) {
            // saltSql is spliced in as SQL, so it can be an expression such as NULL or a generated
            // salt rather than a literal.
            statement.execute("INSERT INTO QAUSER (username, salt, active) VALUES ('" + username + "', " + saltSql + ", 1)");
        }
        for (String[] answer : new String[][] { { "1", "rex" }, { "2", "oslo" } }) {
            // The SELECT finds the new user's id by name, and answerSql may read that row's salt
            // column; answerSql must hold exactly one ?, so the parameters are question id 1,
            // answer 2 and username 3.
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO QAANSWER (user_id, question_id, answer) SELECT user_id, ?, "
                    + answerSql + " FROM QAUSER WHERE username = ?")) {
                insert.setString(1, answer[0]);
                insert.setString(2, answer[1]);
                insert.setString(3, username);
                insert.executeUpdate();
            }
        }
    }

    private void user(String username) throws Exception {
        // The salt is 16 random bytes in Base64 (24 characters), with answers stored as level 2
        // expects.
        user(username, "TO_BASE64(RANDOM_BYTES(16))", LEVEL_2);
    }

    private String login(String instance, String username) throws Exception {
        // The email is sent with every login because an unknown user is enrolled with it.
        return get("/" + instance + "?userid=" + username + "&email=" + username + "@example.com").body();
    }

    /** Answers the question on the form page: the right answer for its question, or the one given. */
    private String answer(String instance, String page, String answer) throws Exception {
        // The form names the answer it asks about in its answerId field, and that value is posted
        // back unchanged.
        Matcher answerId = Pattern.compile("name=\"answerId\" value=\"(\\d+)\"").matcher(page);
        assertTrue(page, answerId.find());
        if (answer == null) {
            // With null, the right answer is picked from the question text: rex for First pet?,
            // otherwise oslo.
            answer = page.contains("First pet?") ? "rex" : "oslo";
        }
        // The answer goes into the body unencoded, so test answers must be URL-safe.
        return post("/" + instance, "formSubmitted=yes&question=Q&answerId=" + answerId.group(1) + "&answer=" + answer).body();
    }

    private int attempts() throws Exception {
        // The sum covers all answers of all users, so it tracks a single user only when a test
        // seeds just one.
        try (Statement statement = db.createStatement(); ResultSet sum = statement.executeQuery("SELECT SUM(answer_attempts) FROM QAANSWER")) {
            sum.next();
            return sum.getInt(1);
        }
    }

    @Test
    public void theRightAnswerSucceedsAndResetsTheAttempts() throws Exception {
        user("alice");
        String form = login("qa", "alice");
        assertTrue(form, form.contains("<form method=\"post\" action=\"/qa\">") && form.contains("?</p>"));

        String wrong = answer("qa", form, "cat");
        assertTrue(wrong, wrong.contains("Your answer does not match. Please try again."));
        // The wrong answer raised the stored counter to 1, and the right answer below must reset
        // it to 0.
        assertEquals(1, attempts());

        assertEquals("SUCCESS: alice {subject=alice}\n", answer("qa", form, null));
        assertEquals(0, attempts());
    }

    @Test
    public void theLimitMovesToTheNextQuestionThenLocksTheUserOut() throws Exception {
        user("alice");
        String first = login("qa", "alice");
        answer("qa", first, "cat");
        // The second wrong answer uses up both attempts on the first question, so the form now
        // asks the other one.
        String second = answer("qa", first, "cat");
        assertNotEquals(first.contains("First pet?"), second.contains("First pet?"));

        answer("qa", second, "cat");
        // Two wrong answers on the second question exhaust it as well, and the user is locked out.
        String locked = answer("qa", second, "cat");
        assertTrue(locked, locked.contains("locked out from too many answer attempts that were invalid"));

        String again = login("qa", "alice");
        // A new login after the lockout is refused with a different message than the one shown at
        // the moment of lockout.
        assertTrue(again, again.contains("locked out due to too many incorrect answer attempts"));
    }

    @Test
    public void aBlankAnswerOrABadFormIsTurnedAway() throws Exception {
        user("alice");
        String form = login("qa", "alice");
        assertTrue(answer("qa", form, "").contains("Please enter a valid answer."));
        // answerId 0 names no stored answer.
        assertTrue(post("/qa", "formSubmitted=yes&answerId=0&answer=rex").body().contains("Invalid form submission [invalid answer ID]."));
        login("qa", "alice");
        assertTrue(post("/qa", "formSubmitted=no&answerId=1&answer=rex").body().contains("Invalid form submission.<br />"));
    }

    @Test
    public void anUnknownUserIsAddedAndSentToTheQandASite() throws Exception {
        HttpResponse<String> redirect = get("/qa?userid=newbie&email=newbie@example.com");
        assertEquals(302, redirect.statusCode());
        assertTrue(redirect.headers().firstValue("Location").get().startsWith(SSO_URL + "%26ssoTargetUrl%3Dhttp%3A%2F%2Flocalhost%3A"));
        try (Statement statement = db.createStatement();
                ResultSet row = statement.executeQuery("SELECT email, salt FROM QAUSER WHERE username = 'newbie'")) {
            assertTrue(row.next());
            assertEquals("newbie@example.com", row.getString(1));
            // 16 bytes make six 4-character Base64 groups, so a new salt is 24 characters long.
            assertEquals(24, row.getString(2).length());
        }

        newBrowser();
        // newbie now has a row but no answers, and from a fresh browser without an email the user
        // is still redirected.
        assertEquals(302, get("/qa?userid=newbie").statusCode());
        // An empty userid authenticates nobody.
        assertEquals("FAILURE: the adapter did not authenticate the user.\n", get("/qa?userid=").body());
    }

    @Test
    public void eachSecurityLevelMatchesItsStoredAnswers() throws Exception {
        // Level 0 with no hash or encoding stores the answer as is, with no salt.
        host.load(instance("plain", "0", "None", "None", "None", "60"));
        user("zero", "NULL", "?");
        host.load(instance("obfuscated", "1", "SHA-256", "Base64", "None", "60"));
        // Level 1 stores only the Base64 of the answer, so user one needs no salt.
        user("one", "NULL", "TO_BASE64(?)");
        // user two uses the default level-2 instance qa.
        user("two");
        host.load(instance("double", "3", "SHA-1", "Hex", "None", "60"));
        // Level 3 with SHA-1 and Hex: the SHA-1 of the 16 salt bytes followed by the 20-byte SHA-1
        // of the answer, i.e. 36 bytes, in hex.
        user("three", "HEX(RANDOM_BYTES(16))", "SHA1(CONCAT(UNHEX(salt), UNHEX(SHA1(?))))");

        for (String[] login : new String[][] { { "plain", "zero" }, { "obfuscated", "one" }, { "qa", "two" }, { "double", "three" } }) {
            String form = login(login[0], login[1]);
            // On each form, a wrong answer must fail before the right one succeeds, so every
            // instance both rejects and matches its stored form.
            assertTrue(answer(login[0], form, "wrong").contains("Your answer does not match."));
            assertEquals("SUCCESS: " + login[1] + " {subject=" + login[1] + "}\n", answer(login[0], form, null));
        }
        // an answer that can't be hashed matches nothing, not even one stored in plain text
        host.load(instance("nohash", "2", "None", "Base64", "None", "60"));
        // zero's answers were stored as plain text at level 0.
        assertTrue(answer("nohash", login("nohash", "zero"), null).contains("Your answer does not match."));
    }

    @Test
    public void aSessionSkipsTheFormUntilItTimesOut() throws Exception {
        user("alice");
        // These instances differ from qa only in session state and timeout.
        host.load(instance("global", "2", "SHA-256", "Base64", "Globally", "60"));
        host.load(instance("pa", "2", "SHA-256", "Base64", "Per Adapter", "60"));
        host.load(instance("pb", "2", "SHA-256", "Base64", "Per Adapter", "0"));

        // 'None' (qa) keeps no session, and a timeout of 0 (pb) is always over
        Map<String, Boolean> keepsSession = Map.of("global", true, "pa", true, "qa", false, "pb", false);
        // Map.of has no fixed order, so each entry starts a new browser and no session carries
        // over from the previous one.
        for (Map.Entry<String, Boolean> instance : keepsSession.entrySet()) {
            newBrowser();
            assertEquals("SUCCESS: alice {subject=alice}\n", answer(instance.getKey(), login(instance.getKey(), "alice"), null));
            String second = login(instance.getKey(), "alice");
            // The instance id is the assertion message, so a failure names the instance.
            assertEquals(instance.getKey(), instance.getValue(), second.equals("SUCCESS: alice {subject=alice}\n"));
        }
        newBrowser();
        answer("pa", login("pa", "alice"), null);
        // Even right after answering on pa, pb still shows its form.
        assertTrue(login("pb", "alice").contains("<form"));
    }

    @Test
    public void adminFormAndConfiguration() throws Exception {
        PluginDescriptor descriptor = new QuestionAnswerIdPAdapter().getAdapterDescriptor();
        assertEquals("Question & Answer IdP Adapter", descriptor.getName());
        assertEquals(Collections.singleton("subject"), descriptor.getAttributeContractSet());
        Map<String, String> defaults = new HashMap<String, String>();
        descriptor.getGuiConfigDescriptor().getFields().forEach(field -> defaults.put(field.getName(), field.getDefaultValue()));
        // The admin form has 16 fields; the defaults of six of them are checked below.
        assertEquals(16, defaults.size());
        assertEquals(Arrays.asList("dbo.QAUSER", "1", "3", "Globally", "60", "email"), Arrays.asList(defaults.get("User Table Name"),
                defaults.get("Security Level"), defaults.get("Number of Answer Attempts Allowed"), defaults.get("Session State"),
                defaults.get("Session Timeout"), defaults.get("Chained Attribute Email")));
        Map<String, String> blank = instance("x", "2", "SHA-256", "Base64", "None", "60");
        blank.put("Database Datastore", "");
        // An empty datastore id is refused when the instance is loaded.
        assertRefused(blank, "'Database Datastore' is required.");

        QuestionAnswerIdPAdapterConfiguration configuration = new QuestionAnswerIdPAdapterConfiguration();
        // A blank Session Timeout falls back to 60, the same value as the form's default.
        configuration.configure(new Configuration("x", Arrays.asList(new Field("Number of Answer Attempts Allowed", "3"),
                new Field("Session Timeout", " "))));
        assertEquals(60, configuration.getSessionTimeout());
    }
}
