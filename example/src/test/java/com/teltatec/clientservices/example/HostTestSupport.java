/*
 * Base class for the example tests. Before each test it starts a fresh ExampleHost on a free port,
 * with a cookie-keeping HttpClient that does not follow redirects; after each test it stops the
 * host. Subclasses load instances, send requests, and create MariaDB databases whose connection
 * settings are published as "datastore.<id>.*" system properties.
 */
package com.teltatec.clientservices.example;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

/** Runs the example host on a free port, with a browser that keeps its cookies, and test databases on MariaDB. */
public abstract class HostTestSupport {

    protected ExampleHost host;
    protected int port;
    protected HttpClient browser;

    @Before
    public void startHost() throws Exception {
        host = new ExampleHost();
        // Tests build their URLs from the port that start reports.
        port = host.start(0);
        newBrowser();
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    /** A browser with no cookies yet: a new HTTP session. */
    protected void newBrowser() {
        // A new CookieManager drops the old session cookie, so the next request starts a new
        // session. The client's default is not to follow redirects, so tests read the Location
        // header themselves.
        browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /** "name", "value", ... as an instance's settings. */
    protected static Map<String, String> settings(String... namesAndValues) {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        // Arguments are read in name-value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            settings.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return settings;
    }

    /** The host refuses the instance with this message. */
    protected void assertRefused(Map<String, String> settings, String message) throws Exception {
        try {
            host.load(settings);
            Assert.fail("configured");
        } catch (IllegalArgumentException e) {
            // The whole joined message from load must match, including the order of the messages.
            Assert.assertEquals(message, e.getMessage());
        }
    }

    protected HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected HttpResponse<String> get(String pathAndQuery) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + pathAndQuery)));
    }

    protected HttpResponse<String> post(String url, String form) throws IOException, InterruptedException {
        // A path starting with "/" is sent to the host. A full URL, such as a form action on
        // another server, is used as given.
        return send(HttpRequest.newBuilder(URI.create(url.startsWith("/") ? "http://localhost:" + port + url : url))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    /**
     * Creates the database anew, loads the schema file (with its DELIMITER lines, as the mariadb
     * client reads them) and sets up the datastore id for it.
     */
    protected static Connection database(String id, String name, String schemaFile) throws SQLException, IOException {
        String url = System.getProperty("test.db.url");
        String user = System.getProperty("test.db.user");
        String password = System.getProperty("test.db.password");
        try (Connection server = DriverManager.getConnection(url, user, password); Statement statement = server.createStatement()) {
            // Dropping and recreating the database gives every test an empty database.
            statement.execute("DROP DATABASE IF EXISTS " + name);
            statement.execute("CREATE DATABASE " + name);
        }
        // The datastore settings are published before the schema loads, so plug-ins loaded
        // afterwards can find the database.
        System.setProperty("datastore." + id + ".url", url + name);
        System.setProperty("datastore." + id + ".user", user);
        System.setProperty("datastore." + id + ".password", password);
        Connection connection = DriverManager.getConnection(url + name, user, password);
        String delimiter = ";";
        StringBuilder sql = new StringBuilder();
        try (Statement statement = connection.createStatement()) {
            for (String line : Files.readAllLines(Paths.get(schemaFile))) {
                // "DELIMITER $$" switches the terminator. The DELIMITER line itself is never sent,
                // and lines starting with "--" are skipped.
                if (line.startsWith("DELIMITER ")) {
                    delimiter = line.substring("DELIMITER ".length()).trim();
                } else if (!line.startsWith("--")) {
                    sql.append(line).append('\n');
                    // Lines collect until one ends with the current terminator. The text before
                    // that terminator is then run as one statement, so a body with inner ";" lines
                    // stays whole until "END$$".
                    if (line.trim().endsWith(delimiter)) {
                        statement.execute(sql.substring(0, sql.lastIndexOf(delimiter)));
                        sql.setLength(0);
                    }
                }
            }
        }
        // The caller owns the returned connection and must close it.
        return connection;
    }
}
