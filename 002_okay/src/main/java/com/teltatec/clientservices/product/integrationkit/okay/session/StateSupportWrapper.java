/*
 * Keeps per-transaction attributes through TransactionalStateSupport, scoped by the resume path
 * given at construction. It also adds helpers for the code and for one-time state checks. An
 * attribute written in one request with setAttribute is read back by a later request, as the
 * handler does with code, error and resumePath.
 */
package com.teltatec.clientservices.product.integrationkit.okay.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.state.TransactionalStateSupport;

/**
 * Wrapper class around {@link TransactionalStateSupport}
 */
public class StateSupportWrapper {

    private final TransactionalStateSupport transactionalStateSupport;

    public StateSupportWrapper(String resumePath) {
        this.transactionalStateSupport = new TransactionalStateSupport(resumePath);
    }

    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp) {
        transactionalStateSupport.setAttribute(name, value, req, resp);
    }

    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return transactionalStateSupport.getAttribute(name, req, resp);
    }

    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return transactionalStateSupport.removeAttribute(name, req, resp);
    }

    /**
     * Returns null when no code has been stored; the cast fails if a non-String was stored under
     * code.
     */
    public String getCode(HttpServletRequest req, HttpServletResponse resp) {
        return (String) transactionalStateSupport.getAttribute("code", req, resp);
    }

    /**
     * The stored state is removed before comparing, so each stored state can match at most once. A
     * missing stored state yields false. The state argument must be non-null.
     */
    public boolean checkState(String state, HttpServletRequest req, HttpServletResponse resp) {
        final String storedState = (String) getAttribute("state", req, resp);
        removeAttribute("state", req, resp);
        return state.equals(storedState);
    }

}
