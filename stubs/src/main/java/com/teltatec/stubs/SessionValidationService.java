/*
 * Stand-in for the SMSESSION validation service that the PassTicket token generator calls, which
 * can't be had here. It decodes the Base64 session in the one path segment after "/token/" (its
 * percent-escapes first) and answers 200 for a session in its list of live sessions, 401 otherwise.
 * Run: java com.teltatec.stubs.SessionValidationService SETTINGS (port=..., sessions=a,b,...).
 */
package com.teltatec.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;

public class SessionValidationService {

    public static HttpServer start(Properties settings) throws IOException {
        Set<String> liveSessions = StandInService.list(settings, "sessions");
        return StandInService.start(settings, exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            int token = path.indexOf("/token/");
            String session = null;
            if (token >= 0) {
                String encoded = path.substring(token + "/token/".length()).split("&")[0];
                try {
                    if (!encoded.contains("/")) {
                        session = new String(Base64.getDecoder().decode(URLDecoder.decode(encoded, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                    }
                } catch (IllegalArgumentException e) {
                    session = null;
                }
            }
            boolean live = session != null && liveSessions.contains(session);
            StandInService.answer(exchange, live ? 200 : 401, live ? "{\"valid\":true}" : "{\"valid\":false}");
        });
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(StandInService.settings(args));
        System.out.println("SMSESSION validation service on port " + server.getAddress().getPort());
    }
}
