/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Values kept in the user's HTTP session. */
public class SessionStateSupport {
    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp,
            boolean usePersistentCookie) {
        req.getSession().setAttribute(name, value);
    }

    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return req.getSession().getAttribute(name);
    }

    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        Object value = getAttribute(name, req, resp);
        req.getSession().removeAttribute(name);
        return value;
    }
}
