/*
 * Stand-in for the Okay multi-factor service, which can't be had here; the user's phone approving
 * the login is not rebuilt: a user enrolled in the settings counts as approving. It answers
 * /health; at /authorize (the browser's form: tenant, user, state, callback) it issues a fresh
 * random code bound to tenant and user and redirects to the callback with the state and the code;
 * at /verify (server to server: tenant, secret, code) it names the user of a code it issued, only
 * with the tenant's secret and only for an enrolled user. A code is good once.
 * Run: java com.teltatec.stubs.OkayService SETTINGS (port=..., tenant.ID=SECRET, enrolled=a,b,...).
 */
package com.teltatec.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OkayService {

    public static HttpServer start(Properties settings) throws IOException {
        Set<String> enrolled = StandInService.list(settings, "enrolled");
        Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
        SecureRandom random = new SecureRandom();
        return StandInService.start(settings, exchange -> {
            Map<String, String> form = StandInService.form(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/health")) {
                StandInService.answer(exchange, 200, "OK");
            } else if (path.equals("/authorize") && form.get("callback") != null) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String code = HexFormat.of().formatHex(bytes);
                codes.put(code, new String[] { form.get("tenant"), form.get("user") });
                String callback = form.get("callback");
                exchange.getResponseHeaders().add("Location", callback + (callback.contains("?") ? "&" : "?") + "state="
                        + URLEncoder.encode(form.getOrDefault("state", ""), StandardCharsets.UTF_8) + "&code=" + code);
                StandInService.answer(exchange, 302, "");
            } else if (path.equals("/verify")) {
                String[] issued = form.get("code") == null ? null : codes.remove(form.get("code"));
                String secret = issued == null ? null : settings.getProperty("tenant." + issued[0]);
                boolean approved = secret != null && issued[0].equals(form.get("tenant")) && secret.equals(form.get("secret"))
                        && enrolled.contains(issued[1]);
                StandInService.answer(exchange, approved ? 200 : 403, approved ? issued[1] : "");
            } else {
                StandInService.answer(exchange, 404, "");
            }
        });
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(StandInService.settings(args));
        System.out.println("Okay service on port " + server.getAddress().getPort());
    }
}
