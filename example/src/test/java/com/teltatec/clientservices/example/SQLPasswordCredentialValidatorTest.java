/*
 * Tests an SQL password credential validator through the inherited host against a fresh users
 * table. createUsers seeds alice with a random Base64 salt and dave with the fixed salt 'pepper',
 * then loads three instances: sql (one-time SHA-256, Base64), double (double SHA-256, Hex) and sp
 * (stored procedure calls). login() sends credentials in a GET and badAttempts() reads a user's
 * counter straight from the table. The tests cover success, wrong and blank input, counting and
 * lockout, password changes across both statement types, and the admin descriptor.
 */
package com.teltatec.clientservices.example;

import static org.junit.Assert.assertEquals;

import com.teltatec.clientservices.product.pcv.sql.SQLPasswordCredentialValidator;
import com.teltatec.sdk.PluginDescriptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLPasswordCredentialValidatorTest extends HostTestSupport {

    private static final String CLASS = SQLPasswordCredentialValidator.class.getName();
    /**
     * The same text answers both an unknown user and a wrong password.
     */
    private static final String INVALID = "FAILURE: Invalid username and/or password! Please try again.\n";
    private static final String LOCKED = "FAILURE: Your account has been locked from too many invalid attempts.\n";

    private Connection db;

    @Before
    public void createUsers() throws Exception {
        // test-users is the datastore id that every instance below names as its JDBC Datasource.
        db = database("test-users", "security_test_sql", "../004_sql/src/main/resources/sql/users-schema.sql");
        try (Statement statement = db.createStatement()) {
            // The derived table computes the salt once, so the hash and the salt column use the
            // same value.
            statement.execute("INSERT INTO users (username, password, salt) SELECT 'alice', password_hash(s, 'alice-pass'), s"
                    + " FROM (SELECT TO_BASE64(RANDOM_BYTES(16)) s) t");
            // 'Double Hash' with Hex: SHA-256 over the salt as text and the SHA-256 of the password
            statement.execute("INSERT INTO users (username, password, salt) VALUES"
                    + " ('dave', SHA2(CONCAT('pepper', UNHEX(SHA2('dave-pass', 256))), 256), 'pepper')");
        }
        // sql and double share the table and differ only in hash method and encoding.
        host.load(settings("class", CLASS, "id", "sql", "JDBC Datasource", "test-users", "Hash Algorithm", "SHA-256",
                "Hash Algorithm Method", "One Time Hash", "Binary Encoding", "Base64"));
        host.load(settings("class", CLASS, "id", "double", "JDBC Datasource", "test-users", "Hash Algorithm", "SHA-256",
                "Hash Algorithm Method", "Double Hash", "Binary Encoding", "Hex"));
        // Every statement is a JDBC call escape, and the empty Salt Query gives this instance no
        // salt query of its own.
        host.load(settings("class", CLASS, "id", "sp", "JDBC Datasource", "test-users", "Statement Processing Type", "Stored Procedure",
                "Salt Query", "", "User Query", "{call sp_user(?, ?)}", "Password Update Statement", "{call sp_update_password(?, ?, ?)}",
                "Bad Attempts Query", "{call sp_bad_attempts(?)}", "Update Bad Login Attempts Statement", "{call sp_update_bad_attempts(?)}",
                "Reset Bad Login Attempts Statement", "{call sp_reset_bad_attempts(?)}"));
    }

    @After
    public void closeDatabase() throws Exception {
        db.close();
    }

    private String login(String instance, String username, String password) throws Exception {
        // The values are sent unencoded, so test passwords must be URL-safe.
        return get("/" + instance + "?username=" + username + "&password=" + password).body();
    }

    private int badAttempts(String username) throws Exception {
        // The username is spliced into the SQL, so only fixed test names are passed.
        try (Statement statement = db.createStatement();
                ResultSet result = statement.executeQuery("SELECT badattempts FROM users WHERE username = '" + username + "'")) {
            result.next();
            return result.getInt(1);
        }
    }

    @Test
    public void regularChecksTheSaltedHashAndCountsAWrongPassword() throws Exception {
        assertEquals("SUCCESS: {username=alice}\n", login("sql", "alice", "alice-pass"));
        assertEquals(INVALID, login("sql", "alice", "wrong"));
        assertEquals(1, badAttempts("alice"));
        // An unknown user gets the same INVALID message as a wrong password.
        assertEquals(INVALID, login("sql", "nobody", "alice-pass"));
    }

    @Test
    public void successResetsTheCountAndTheLimitLocksTheAccount() throws Exception {
        login("sql", "alice", "wrong");
        login("sql", "alice", "wrong");
        // After two failures the right password still succeeds and resets the counter to 0.
        assertEquals("SUCCESS: {username=alice}\n", login("sql", "alice", "alice-pass"));
        assertEquals(0, badAttempts("alice"));

        // Three wrong passwords reach the default limit of 3, so the right password is then
        // refused as locked.
        for (int i = 0; i < 3; i++) {
            assertEquals(INVALID, login("sql", "alice", "wrong"));
        }
        assertEquals(LOCKED, login("sql", "alice", "alice-pass"));
    }

    @Test
    public void blankInputFails() throws Exception {
        // A blank password or username fails with a generic message rather than INVALID.
        assertEquals("FAILURE: the credentials were not accepted.\n", login("sql", "alice", ""));
        assertEquals("FAILURE: the credentials were not accepted.\n", login("sql", "", "alice-pass"));
    }

    @Test
    public void doubleHashWithHex() throws Exception {
        assertEquals("SUCCESS: {username=dave}\n", login("double", "dave", "dave-pass"));
        assertEquals(INVALID, login("double", "dave", "wrong"));
    }

    @Test
    public void storedProceduresCheckCountAndReset() throws Exception {
        assertEquals(INVALID, login("sp", "alice", "wrong"));
        // The stored procedures update the same badattempts column that the regular statements
        // use.
        assertEquals(1, badAttempts("alice"));
        assertEquals("SUCCESS: {username=alice}\n", login("sp", "alice", "alice-pass"));
        assertEquals(0, badAttempts("alice"));
        for (int i = 0; i < 3; i++) {
            login("sp", "alice", "wrong");
        }
        assertEquals(LOCKED, login("sp", "alice", "alice-pass"));
    }

    @Test
    public void changedPasswordPassesAndTheOldOneFailsInBothTypes() throws Exception {
        // A change made through sql is seen by sp, because both read the same users row.
        assertEquals("Password change done.\n", get("/sql/change?username=alice&old=alice-pass&new=second").body());
        assertEquals(INVALID, login("sql", "alice", "alice-pass"));
        assertEquals("SUCCESS: {username=alice}\n", login("sp", "alice", "second"));

        get("/sp/change?username=alice&old=second&new=third");
        // The change made through sp just above is checked by its effect: the old password fails
        // and the new one passes through sql.
        assertEquals(INVALID, login("sp", "alice", "second"));
        assertEquals("SUCCESS: {username=alice}\n", login("sql", "alice", "third"));

        // A wrong old password or an unknown user answers INVALID and changes nothing, as the
        // final login with third confirms.
        assertEquals(INVALID, get("/sql/change?username=alice&old=wrong&new=fourth").body());
        assertEquals(INVALID, get("/sp/change?username=alice&old=wrong&new=fourth").body());
        assertEquals(INVALID, get("/sql/change?username=nobody&old=third&new=fourth").body());
        assertEquals("SUCCESS: {username=alice}\n", login("sql", "alice", "third"));
    }

    @Test
    public void adminFormAndPasswordChangeable() throws Exception {
        PluginDescriptor descriptor = new SQLPasswordCredentialValidator().getPluginDescriptor();

        assertEquals("SQL Password Credential Validator 1.0", descriptor.getName());
        assertEquals(Collections.singleton("username"), descriptor.getAttributeContractSet());
        Map<String, String> defaults = new HashMap<String, String>();
        descriptor.getGuiConfigDescriptor().getFields().forEach(field -> defaults.put(field.getName(), field.getDefaultValue()));
        // The validator's admin form has 14 fields.
        assertEquals(14, defaults.size());
        assertEquals("Regular", defaults.get("Statement Processing Type"));
        assertEquals("None", defaults.get("Hash Algorithm"));
        assertEquals("3", defaults.get("Number of Password Attempts Allowed"));
        assertEquals("select 1 from users where username = ? and password = ?", defaults.get("User Query"));
        // A non-integer attempt limit is refused when the instance is loaded.
        assertRefused(settings("class", CLASS, "id", "x", "JDBC Datasource", "test-users", "Number of Password Attempts Allowed", "three"),
                "'Number of Password Attempts Allowed' must be an integer.");

        // An empty Password Update Statement turns off password changes but leaves login working.
        host.load(settings("class", CLASS, "id", "fixed", "JDBC Datasource", "test-users", "Hash Algorithm", "SHA-256",
                "Hash Algorithm Method", "One Time Hash", "Binary Encoding", "Base64", "Password Update Statement", ""));
        assertEquals("FAILURE: password changes are not enabled.\n", get("/fixed/change?username=alice&old=alice-pass&new=x").body());
        assertEquals("SUCCESS: {username=alice}\n", login("fixed", "alice", "alice-pass"));
    }
}
