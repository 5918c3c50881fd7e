package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils;

import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides Helper methods to render the HTML page templates of the QA adapter.
 * 
 *
 */
public final class TemplateRedirectUtil {

	private static final Logger log = LogManager.getLogger(TemplateRedirectUtil.class);

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private TemplateRedirectUtil() {}

	/**
	 * Render the QA Form to get question and answer
	 * @param request an HttpServletRequest object that contains the request the client has made
	 * 		of the servlet.
	 * @param response an HttpServletResponse object that contains the response the servlet
	 * 		sends to the client.
	 * @param templateName the template file name to render.
	 * @param username username.
	 * @param securityQuestion security question to be answered.
	 * @param answerId answer ID.
	 * @param enableJitProvisioning enable Just-In-Time Provisioning.
	 * @param qaSiteUrl QA site URL.
	 * @param errorMessage error message.
	 * @param resumePath the form action path.
	 */
	public static void renderQuestionAnswerForm(HttpServletRequest request, HttpServletResponse response, 
			String templateName, String username, String securityQuestion, String answerId, 
			boolean enableJitProvisioning,String qaSiteUrl, String errorMessage, String resumePath) {

		// Keys must match the variable names the template file reads. A null value is stored as
		// null.
		Map<String, Object> templateParams = new HashMap<String, Object>();
		templateParams.put("action", resumePath);
		templateParams.put("errorMessage", errorMessage);
		
		templateParams.put(ConstantsUtil.FIELD_NAME_USERNAME, username);
		templateParams.put(ConstantsUtil.FIELD_NAME_QUESTION, securityQuestion);
		templateParams.put(ConstantsUtil.FIELD_NAME_ANSWER_ID, answerId);
		
		templateParams.put("ok", "pf.ok");
		
		// The link flag follows enableJitProvisioning, not whether qaSiteUrl is set.
		templateParams.put("showQASiteUrl", enableJitProvisioning);
		templateParams.put("qaSiteUrl", qaSiteUrl);
		
        // Render failures are logged and not rethrown. The caller gets no signal and may leave the
        // response without a page.
        try {
			TemplateRendererUtil.render(request, response, templateName, templateParams);
		} catch (TemplateRendererUtilException e) {
			log.error("renderQuestionAnswerForm() :: TemplateRendererUtilException :: " 
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Render the information QA Form.
	 * @param request an HttpServletRequest object that contains the request the client has made
	 * 		of the servlet.
	 * @param response an HttpServletResponse object that contains the response the servlet
	 * 		sends to the client.
	 * @param templateName the template file name to render.
	 * @param infoMessage information message.
	 * @param enableJitProvisioning enable Just-In-Time Provisioning.
	 * @param qaSiteUrl QA site URL.
	 */
	public static void renderQuestionAnswerInfo(HttpServletRequest request, HttpServletResponse response, 
			String templateName, String infoMessage, boolean enableJitProvisioning, String qaSiteUrl) {

		// The info page receives only the message and the site link values, with no form action or
		// user fields.
		Map<String, Object> templateParams = new HashMap<String, Object>();
		
		templateParams.put("infoMessage", infoMessage);
		templateParams.put("showQASiteUrl", enableJitProvisioning);
		templateParams.put("qaSiteUrl", qaSiteUrl);
		
        try {
			TemplateRendererUtil.render(request, response, templateName, templateParams);
		} catch (TemplateRendererUtilException e) {
			log.error("renderQuestionAnswerInfo() :: TemplateRendererUtilException :: " 
					+ e.getLocalizedMessage());
		}
	}
}
