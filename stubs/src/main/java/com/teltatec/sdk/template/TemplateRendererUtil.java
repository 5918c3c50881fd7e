/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.sdk.template;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/** Merges a Velocity template, found on the classpath under template/, with the given values as the response page. */
public class TemplateRendererUtil {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        ENGINE.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        ENGINE.init();
    }

    public static void render(HttpServletRequest req, HttpServletResponse resp, String templateName, Map<String, Object> params)
            throws TemplateRendererUtilException {
        try {
            resp.setContentType("text/html;charset=UTF-8");
            ENGINE.mergeTemplate("template/" + templateName, "UTF-8", new VelocityContext(params), resp.getWriter());
            resp.getWriter().flush();
        } catch (IOException | RuntimeException e) {
            throw new TemplateRendererUtilException("Could not render " + templateName, e);
        }
    }
}
