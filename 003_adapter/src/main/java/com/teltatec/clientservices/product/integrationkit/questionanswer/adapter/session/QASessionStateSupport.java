package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.state.SessionStateSupport;

/**
 * <p>
 * This class is an extension of the {@link org.sourceid.saml20.adapter.state.SessionStateSupport
 * SessionStateSupport} class, and provides the ability to refresh a web session.
 * </p>
 * 
 * <p>
 * The getInactivityTimeout() and isSessionExpired() methods track inactivity using values kept 
 * in session state.
 * </p>
 * 
 *
 */
public class QASessionStateSupport extends SessionStateSupport {

	/**
	 * Used for refreshing a web session by storing the current time as the last activity time.
	 * @param key The key used to retrieve the value being stored.
	 * @param request an HttpServletRequest object that contains the request the client has made
	 *        of the servlet.
	 * @param response an HttpServletResponse object that contains the response the servlet
	 * 		sends to the client.
	 */
	public void refreshSession(String key, HttpServletRequest request, HttpServletResponse response) {
		// Stores epoch milliseconds as a Long; isSessionExpired also accepts this value back as an
		// all-digit String.
		setAttribute(key, Long.valueOf(System.currentTimeMillis()), request, response, false);
	}
	
	/**
	 * Set the inactivity timeout to session state.
	 * @param key The key used to store the value.
	 * @param inactivityTimeout the inactivity timeout in minutes.
	 * @param request an HttpServletRequest object that contains the request the client has made
	 * 		of the servlet.
	 * @param response an HttpServletResponse object that contains the response the servlet
	 * 		sends to the client.
	 */
	public void setInactivityTimeout(String key, int inactivityTimeout, HttpServletRequest request, HttpServletResponse response) {
		// The value is in minutes; isSessionExpired multiplies it by 60,000 to get milliseconds.
		setAttribute(key, Integer.valueOf(inactivityTimeout), request, response, false);
	}

	/**
	 * Get the inactivity timeout from session state.
	 * @param key The key used to retrieve the value being stored.
	 * @param request an HttpServletRequest object that contains the request the client has made
	 * 		of the servlet.
	 * @param response an HttpServletResponse object that contains the response the servlet
	 * 		sends to the client.
	 * @return Inactivity timeout
	 */
	public Integer getInactivityTimeout(String key, HttpServletRequest request, HttpServletResponse response) {
		Integer inactivityTimeout = null;
		// Returns null when the attribute is absent, of another type, or a String that is blank or
		// not all digits, such as "-5" or "1.5". A digit string beyond the int range makes
		// Integer.valueOf throw NumberFormatException.
		if(getAttribute(key, request, response) != null) {
			if(getAttribute(key, request, response).getClass().equals(Integer.class)) {
				inactivityTimeout = (Integer) getAttribute(key, request, response);
			} else if(getAttribute(key, request, response).getClass().equals(String.class)) {
				String inactivityTimeoutStr = (String) getAttribute(key, request, response);
				if (StringUtils.isNotBlank(inactivityTimeoutStr) && StringUtils.isNumeric(inactivityTimeoutStr)) {
					inactivityTimeout = Integer.valueOf(inactivityTimeoutStr);
				}
			}
		}
		return inactivityTimeout;
	}
	
	/**
	 * Check the session expired status by comparing the stored inactivity timeout
	 * with the last active time stored in session state.
	 * @param lastActivityKey The key used to retrieve the last active time.
	 * @param inactivityTimeoutKey The key used to retrieve the inactivity timeout.
	 * @param request an HttpServletRequest object that contains the request the client has made
	 * 		of the servlet.
	 * @param response an HttpServletResponse object that contains the response the servlet
	 * 		sends to the client.
	 * @return true if the session expired, otherwise, false.
	 */
	public boolean isSessionExpired(String lastActivityKey, String inactivityTimeoutKey, HttpServletRequest request, HttpServletResponse response) {
		// With no timeout stored the session never expires, which is how a blank Session Timeout
		// gives an indefinite session.
		if(getAttribute(inactivityTimeoutKey, request, response) == null) {
			return false;
		}
		Long lastActivityTime = null;
		if(getAttribute(lastActivityKey, request, response) != null) {
			if(getAttribute(lastActivityKey, request, response).getClass().equals(Long.class)) {
				lastActivityTime = (Long) getAttribute(lastActivityKey, request, response);
			} else if(getAttribute(lastActivityKey, request, response).getClass().equals(String.class)) {
				String lastActivityTimeStr = (String) getAttribute(lastActivityKey, request, response);
				if (StringUtils.isNotBlank(lastActivityTimeStr) && StringUtils.isNumeric(lastActivityTimeStr)) {
					lastActivityTime = Long.valueOf(lastActivityTimeStr);
				}
			}
		}
		
		//expired already as we do not have last active time
		if (lastActivityTime == null) {
			return true;	
		}
		
		Integer inactivityTimeout = this.getInactivityTimeout(inactivityTimeoutKey, request, response);
		// For example, 60 minutes gives 60 * 1000 * 60 = 3,600,000 ms.
		long activityTimeoutMS = inactivityTimeout.longValue() * 1000 * 60;
		long totalActivityTimeout = lastActivityTime.longValue() + activityTimeoutMS;
		long currentTime = System.currentTimeMillis();
		// Reaching the deadline exactly counts as expired. For example, last activity at 1,000,000
		// ms with a 60 minute timeout stays active only while the current time is below 4,600,000.
		if (totalActivityTimeout > currentTime) {
			return false;
		} else {
			return true;
		}
	}
}
