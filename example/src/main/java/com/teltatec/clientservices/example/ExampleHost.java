/*
 * Loads plug-ins by reflection from saved settings, checks each value against the plug-in's own
 * field validators, configures it, and keeps it under its instance id. An embedded Jetty server
 * then sends each request either to a handler in HandlerRegistry or, by the first path segment, to
 * the matching plug-in. Between an adapter's login steps, the user id and chained attributes are
 * kept in the HTTP session under keys prefixed with the instance id. Results are written as
 * plain-text lines starting with SUCCESS or FAILURE. An instance must be loaded before requests
 * for it arrive, and start must run before stop.
 */
package com.teltatec.clientservices.example;

import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.password.ChangeablePasswordCredential;
import com.teltatec.sdk.password.PasswordCredentialValidator;
import com.teltatec.sdk.password.PasswordValidationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.conf.HashedField;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.websso.servlet.adapter.Handler;
import org.sourceid.websso.servlet.adapter.HandlerRegistry;
import org.sourceid.wstrust.model.BinarySecurityToken;
import org.sourceid.wstrust.plugin.TokenProcessingException;
import org.sourceid.wstrust.plugin.generate.TokenContext;
import org.sourceid.wstrust.plugin.generate.TokenGenerator;

/**
 * Plays the identity server's part for the example: configures each plug-in instance from its
 * settings file as the server's admin console would, then passes each HTTP request to its plug-in.
 *
 * Requests: /ID for an adapter (user id and chained attributes as parameters of the first request),
 * /ID?username=&password= for a password credential validator, /ID/change?username=&old=&new= for
 * its password change, /ID?subject=&SMSESSION= for a token generator; a path that a plug-in
 * registered in HandlerRegistry goes to its handler.
 */
public class ExampleHost {

    /**
     * The map is keyed by instance id in load order. Loading the same id again replaces the
     * earlier plug-in.
     */
    private final Map<String, Object> plugins = new LinkedHashMap<String, Object>();
    /**
     * start sets this field; stop and main's join need start to have run first.
     */
    private Server server;

    /** Usage: ExampleHost [CONF_DIR]; CONF_DIR (default example/conf) holds host.properties and one *.conf file per instance. */
    public static void main(String[] args) throws Exception {
        // The default directory is relative to the working directory.
        Path conf = Paths.get(args.length > 0 ? args[0] : "example/conf");
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(conf.resolve("host.properties"))) {
            settings.load(reader);
        }
        // putIfAbsent lets -D options on the command line win over host.properties. "port" must
        // come from one of the two, because Integer.parseInt of a missing property throws
        // NumberFormatException.
        settings.forEach((name, value) -> System.getProperties().putIfAbsent(name, value));

        ExampleHost host = new ExampleHost();
        // The TreeSet sorts the files, so instances load in file-name order whatever order the
        // directory listing has. A later file with the same id wins.
        TreeSet<Path> files = new TreeSet<Path>();
        try (DirectoryStream<Path> found = Files.newDirectoryStream(conf, "*.conf")) {
            found.forEach(files::add);
        }
        for (Path file : files) {
            try {
                System.out.println("Configured " + host.load(readSettings(file)));
            } catch (IllegalArgumentException e) {
                System.out.println("Refused " + file.getFileName() + ": " + e.getMessage());
            }
        }
        System.out.println("Listening on port " + host.start(Integer.parseInt(System.getProperty("port"))));
        // join blocks until the server stops, keeping the process alive.
        host.server.join();
    }

    /** The lines "name = value" of a settings file; # starts a comment line. */
    public static Map<String, String> readSettings(Path file) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String line : Files.readAllLines(file)) {
            // A line is split at its first "=", so values may contain "=": "url = a?b=c" gives
            // name "url" and value "a?b=c". Lines with no "=", or with "=" first, are skipped, and
            // for a repeated name the last value wins.
            int equals = line.indexOf('=');
            if (!line.trim().startsWith("#") && equals > 0) {
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return values;
    }

    /**
     * Creates the plug-in named by "class", fills each missing field with its default, runs every
     * field's validators and, if all pass, configures the plug-in as instance "id". Returns the id
     * and the plug-in's name; a failed validator refuses the instance with its messages.
     */
    public String load(Map<String, String> saved) throws ReflectiveOperationException {
        // The class named by "class" needs a no-argument constructor.
        Object plugin = Class.forName(saved.get("class")).getDeclaredConstructor().newInstance();
        PluginDescriptor descriptor = descriptor(plugin);
        List<Field> fields = new ArrayList<Field>();
        List<String> messages = new ArrayList<String>();
        for (FieldDescriptor fieldDescriptor : descriptor.getGuiConfigDescriptor().getFields()) {
            String name = fieldDescriptor.getName();
            // Only an absent name takes the default. A name saved with an empty value keeps "" and
            // is checked as such.
            String value = saved.containsKey(name) ? saved.get(name) : fieldDescriptor.getDefaultValue();
            // Encrypted text fields are wrapped in HashedField, and all other fields in a plain
            // Field.
            boolean hashed = fieldDescriptor instanceof TextFieldDescriptor && ((TextFieldDescriptor) fieldDescriptor).isEncrypted();
            Field field = hashed ? new HashedField(name, value) : new Field(name, value);
            // Every validator of every field runs, and all messages are collected, so one refusal
            // lists each problem. For example: "'Tenant ID' is required. 'Client Secret' is
            // required."
            for (FieldValidator validator : fieldDescriptor.getValidators()) {
                try {
                    validator.validate(field);
                } catch (ValidationException e) {
                    messages.add(e.getMessage());
                }
            }
            fields.add(field);
        }
        if (!messages.isEmpty()) {
            throw new IllegalArgumentException(String.join(" ", messages));
        }
        // The configuration holds only the described fields, in descriptor order. Other saved
        // settings, such as "class" and "id", are not passed on.
        Configuration configuration = new Configuration(saved.get("id"), fields);
        if (plugin instanceof IdpAuthenticationAdapterV2) {
            ((IdpAuthenticationAdapterV2) plugin).configure(configuration);
        } else if (plugin instanceof PasswordCredentialValidator) {
            ((PasswordCredentialValidator) plugin).configure(configuration);
        } else {
            ((TokenGenerator) plugin).configure(configuration);
        }
        // The plug-in is stored only after configure returns, so a plug-in whose configure throws
        // is never served.
        plugins.put(configuration.getId(), plugin);
        return configuration.getId() + ": " + descriptor.getName();
    }

    /**
     * This uses the same three-way order as load. An object of none of the three types fails the
     * final cast with ClassCastException, before any configuration is made.
     */
    private static PluginDescriptor descriptor(Object plugin) {
        if (plugin instanceof IdpAuthenticationAdapterV2) {
            return ((IdpAuthenticationAdapterV2) plugin).getAdapterDescriptor();
        } else if (plugin instanceof PasswordCredentialValidator) {
            return ((PasswordCredentialValidator) plugin).getPluginDescriptor();
        }
        return ((TokenGenerator) plugin).getPluginDescriptor();
    }

    /** Serves HTTP on the port (0: any free one) and returns the port. */
    public int start(int port) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the first connector.
        server = new Server(port);
        // Session support is needed because authenticate keeps login state in HttpSession.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                serve(req, resp);
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    private void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getRequestURI();
        // Paths registered in HandlerRegistry are checked before the plug-in map.
        Handler handler = HandlerRegistry.getHandler(path);
        if (handler != null) {
            handler.handle(req, resp);
            return;
        }
        // "/pcv/change" gives ["pcv", "change"]. "/" gives [""], which matches no plug-in and ends
        // in 404.
        String[] parts = path.substring(1).split("/");
        Object plugin = plugins.get(parts[0]);
        if (plugin instanceof IdpAuthenticationAdapterV2) {
            authenticate((IdpAuthenticationAdapterV2) plugin, parts[0], req, resp);
        } else if (plugin instanceof PasswordCredentialValidator) {
            // Only an exact second segment "change" selects a password change; any other suffix
            // runs a normal check.
            checkPassword((PasswordCredentialValidator) plugin, parts.length > 1 && parts[1].equals("change"), req, text(resp));
        } else if (plugin instanceof TokenGenerator) {
            generateToken((TokenGenerator) plugin, req, text(resp));
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private static PrintWriter text(HttpServletResponse resp) throws IOException {
        // The charset is set before getWriter, so the writer encodes in UTF-8.
        resp.setContentType("text/plain;charset=UTF-8");
        return resp.getWriter();
    }

    /** One step of a login: the user id and chained attributes come from the login's first request. */
    private void authenticate(IdpAuthenticationAdapterV2 adapter, String id, HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        HttpSession session = req.getSession();
        // A request carrying userid starts a new login and overwrites the stored user and
        // attributes. Later requests, such as the resume after a callback, carry no userid and
        // reuse what is stored.
        if (req.getParameter("userid") != null) {
            HashMap<String, AttributeValue> chainedAttributes = new HashMap<String, AttributeValue>();
            for (String name : req.getParameterMap().keySet()) {
                if (!name.equals("userid")) {
                    // Every other parameter becomes a chained attribute, with only its first
                    // value.
                    chainedAttributes.put(name, new AttributeValue(req.getParameter(name)));
                }
            }
            session.setAttribute(id + ":userid", req.getParameter("userid"));
            session.setAttribute(id + ":chained", chainedAttributes);
        }
        Map<String, Object> inParameters = new HashMap<String, Object>();
        inParameters.put(IdpAuthenticationAdapterV2.IN_PARAMETER_NAME_USERID, session.getAttribute(id + ":userid"));
        Object chained = session.getAttribute(id + ":chained");
        // An empty map is used when no login has stored attributes yet.
        inParameters.put(IdpAuthenticationAdapterV2.IN_PARAMETER_NAME_CHAINED_ATTRIBUTES, chained == null ? new HashMap<String, AttributeValue>() : chained);
        inParameters.put(IdpAuthenticationAdapterV2.IN_PARAMETER_NAME_SERVER_BASE_URL,
                req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort());
        // The resume path is this instance's own path, so a redirect there comes back into this
        // method with the same session.
        inParameters.put(IdpAuthenticationAdapterV2.IN_PARAMETER_NAME_RESUME_PATH, "/" + id);

        AuthnAdapterResponse response;
        try {
            response = adapter.lookupAuthN(req, resp, inParameters);
        } catch (AuthnAdapterException e) {
            // An exception or any finished status clears the stored user, so the next login must
            // send userid again. The chained attributes stay in the session.
            session.removeAttribute(id + ":userid");
            text(resp).println("FAILURE: " + e.getMessage());
            return;
        }
        if (response.getAuthnStatus() != AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS) {
            session.removeAttribute(id + ":userid");
        }
        if (response.getAuthnStatus() == AuthnAdapterResponse.AUTHN_STATUS.SUCCESS) {
            text(resp).println("SUCCESS: " + response.getUsername() + " " + response.getAttributeMap());
        } else if (response.getAuthnStatus() == AuthnAdapterResponse.AUTHN_STATUS.FAILURE && !resp.isCommitted()) {
            text(resp).println("FAILURE: the adapter did not authenticate the user.");
        }
    }

    private static void checkPassword(PasswordCredentialValidator validator, boolean change, HttpServletRequest req, PrintWriter out) {
        try {
            // A change request assumes the validator is a ChangeablePasswordCredential.
            if (change && !((ChangeablePasswordCredential) validator).isPasswordChangeable()) {
                out.println("FAILURE: password changes are not enabled.");
            } else if (change) {
                ((ChangeablePasswordCredential) validator).changePassword(req.getParameter("username"), req.getParameter("old"),
                        req.getParameter("new"), new HashMap<String, Object>());
                out.println("Password change done.");
            } else {
                Map<String, AttributeValue> attributes = validator.processPasswordCredential(req.getParameter("username"),
                        req.getParameter("password"));
                // A null result means the validator rejected the credentials without an exception.
                out.println(attributes == null ? "FAILURE: the credentials were not accepted." : "SUCCESS: " + attributes);
            }
        } catch (PasswordValidationException e) {
            out.println("FAILURE: " + e.getMessage());
        }
    }

    private static void generateToken(TokenGenerator generator, HttpServletRequest req, PrintWriter out) {
        Map<String, AttributeValue> attributes = new HashMap<String, AttributeValue>();
        attributes.put("subject", new AttributeValue(req.getParameter("subject")));
        attributes.put("SMSESSION", new AttributeValue(req.getParameter("SMSESSION")));
        try {
            // The generated token is assumed to be a BinarySecurityToken and is printed as its
            // value type followed by its encoded data.
            BinarySecurityToken token = (BinarySecurityToken) generator.generateToken(new TokenContext(attributes));
            out.println(token.getValueType() + " " + token.getEncodedData());
        } catch (TokenProcessingException e) {
            out.println("FAILURE: " + e.getMessage());
        }
    }
}
