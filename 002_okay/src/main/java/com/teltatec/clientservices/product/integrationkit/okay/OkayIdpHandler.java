/*
 * Receives the callback request from the Okay service and checks its state parameter against the
 * value stored for this transaction. It records either the returned code or an error message in
 * transactional state. It then redirects the browser to the resume path that was stored earlier.
 */
package com.teltatec.clientservices.product.integrationkit.okay;

import com.teltatec.clientservices.product.integrationkit.okay.session.StateSupportWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.websso.servlet.adapter.Handler;

public class OkayIdpHandler implements Handler {

    /**
     * Must be set through the setter before handle runs, because handle uses it without a null
     * check.
     */
    private StateSupportWrapper stateSupportWrapper;

    public OkayIdpHandler() {
    }

    public void setStateSupportWrapper(StateSupportWrapper stateSupportWrapper) {
        this.stateSupportWrapper = stateSupportWrapper;
    }

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        final String state = req.getParameter("state");
        if (state != null) {
            // checkState also removes the stored state, so a replayed callback carrying the same
            // state is rejected.
            if (stateSupportWrapper.checkState(state, req, resp)) {
                final String code = req.getParameter("code");
                stateSupportWrapper.setAttribute("code", code, req, resp);
            } else {
                stateSupportWrapper.setAttribute("error", "Login response is inconsistent.", req, resp);
            }
        } else {
            stateSupportWrapper.setAttribute("error", "Duo did not return a state.", req, resp);
        }

        // Redirect to Resume Path URL
        final String resumePath = (String) stateSupportWrapper.removeAttribute("resumePath", req, resp);
        // The resume path is removed from state as it is read, so a second callback in the same
        // transaction would find no path.
        resp.sendRedirect(resumePath);
    }
}
