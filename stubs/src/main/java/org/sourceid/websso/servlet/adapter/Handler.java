/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.websso.servlet.adapter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Serves requests to the path it is registered at in HandlerRegistry. */
public interface Handler {
    void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException;
}
