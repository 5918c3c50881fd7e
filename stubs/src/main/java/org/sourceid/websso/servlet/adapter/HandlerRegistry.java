/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.websso.servlet.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Handlers by path; the host dispatches requests for a registered path to its handler. */
public class HandlerRegistry {
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<String, Handler>();

    public static void registerHandler(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    public static Handler getHandler(String path) {
        return HANDLERS.get(path);
    }
}
