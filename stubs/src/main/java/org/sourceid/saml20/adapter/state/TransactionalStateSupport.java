/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Values of one login, kept in the user's HTTP session apart for each resume path. */
public class TransactionalStateSupport {
    private final String resumePath;

    public TransactionalStateSupport(String resumePath) {
        this.resumePath = resumePath;
    }

    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp) {
        req.getSession().setAttribute(resumePath + ":" + name, value);
    }

    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return req.getSession().getAttribute(resumePath + ":" + name);
    }

    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        Object value = getAttribute(name, req, resp);
        req.getSession().removeAttribute(resumePath + ":" + name);
        return value;
    }
}
