package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter;

import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.db.QADatabaseQuery;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.session.QASessionStateSupport;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.ConstantsUtil;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.TemplateRedirectUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.AuthnAdapterResponse.AUTHN_STATUS;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.AuthnApiPluginDescriptor;
import com.teltatec.sdk.api.authn.spec.PluginApiSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

public class QuestionAnswerIdPAdapter
    implements IdpAuthenticationAdapterV2, AuthnApiPlugin
{
  
  private static final Logger log = LogManager.getLogger(QuestionAnswerIdPAdapter.class);
  
  private final AuthnApiSupport apiSupport = AuthnApiSupport.getDefault();
  private final QuestionAnswerIdPAdapterConfiguration configuration = new QuestionAnswerIdPAdapterConfiguration();
  private final QASessionStateSupport sessionStateSupport = new QASessionStateSupport();
  
  private String SESSION_KEY_AUTHN;
  private String SESSION_KEY_AUTHN_STATUS;
  private String SESSION_KEY_INACTIVITY_TIMEOUT;
  private String SESSION_KEY_LAST_ACTIVITY;
  
  @SuppressWarnings("unchecked")
  public void configure(Configuration config)
  {
    configuration.configure(config);
  }
  
  @Override
  public IdpAuthnAdapterDescriptor getAdapterDescriptor()
  {
    return configuration.getAdapterDescriptor(this);
  }
  
  @Deprecated
  @SuppressWarnings("unchecked")
  public Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId, AuthnPolicy authnPolicy,
      String resumePath) throws AuthnAdapterException, IOException
  {
    throw new UnsupportedOperationException();
  }
  
  public boolean logoutAuthN(@SuppressWarnings("rawtypes") Map authnIdentifiers, HttpServletRequest httpServletRequest,
      HttpServletResponse httpServletResponse, String resumePath) throws AuthnAdapterException, IOException
  {
    return true;
  }
  
  @SuppressWarnings("unchecked")
  public Map<String, Object> getAdapterInfo()
  {
    return null;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.teltatec.sdk.api.authn.AuthnApiPlugin#getApiSpec()
   */
  public PluginApiSpec getApiSpec()
  {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.teltatec.sdk.api.authn.AuthnApiPlugin#getApiPluginDescriptor()
   */
  public AuthnApiPluginDescriptor getApiPluginDescriptor()
  {
    return new AuthnApiPluginDescriptor.Builder().interactive(false).build();
  }
  
  /**
   * Method determines if session state is or is not being tracked
   * @return
   */
  private boolean isSessionTracking()
  {
    return !configuration.getSessionState().equalsIgnoreCase(ConstantsUtil.OPTION_SESSION_STATE_NONE);
  }
  
  /**
   * Method to set the session tracking variables
   */
  private void setSessionTracking()
  {
  
    if (isSessionTracking())
    {
    
      if (configuration.getSessionState().equalsIgnoreCase(ConstantsUtil.OPTION_SESSION_STATE_GLOBALLY))
      {
        SESSION_KEY_AUTHN = this.getClass().getSimpleName() + ":SESSION";
        SESSION_KEY_AUTHN_STATUS = this.getClass().getSimpleName() + ":AUTHN_STATUS";
        SESSION_KEY_INACTIVITY_TIMEOUT = this.getClass().getSimpleName() + ":inactivity-timeout";
        SESSION_KEY_LAST_ACTIVITY = this.getClass().getSimpleName() + ":last-activity";
      }
      else if (configuration.getSessionState().equalsIgnoreCase(ConstantsUtil.OPTION_SESSION_STATE_PER_ADAPTER_INSTANCE))
      {
        SESSION_KEY_AUTHN = this.getClass().getSimpleName() + ":" + configuration.getConfigID() + ":SESSION";
        SESSION_KEY_AUTHN_STATUS = this.getClass().getSimpleName() + ":" + configuration.getConfigID() + ":AUTHN_STATUS";
        SESSION_KEY_INACTIVITY_TIMEOUT = this.getClass().getSimpleName() + ":" + configuration.getConfigID() + ":inactivity-timeout";
        SESSION_KEY_LAST_ACTIVITY = this.getClass().getSimpleName() + ":" + configuration.getConfigID() + ":last-activity";
      }
    }
  }
  
  /**
   * Method used to invalidate user's session and to end authentication
   * @param req
   * @param resp
   */
  private void invalidateUserSession(HttpServletRequest req, HttpServletResponse resp)
  {
    // Get rid of the data you get in the session
    sessionStateSupport.removeAttribute(SESSION_KEY_AUTHN, req, resp);
    sessionStateSupport.removeAttribute(SESSION_KEY_AUTHN_STATUS, req, resp);
  }
  
  /**
   * Gets the user's email from the chained attributes
   * @param chainedAttributes
   * @return
   */
  private String getEmailFromAttribute(Map chainedAttributes)
  {
    AttributeValue emailAttribute = (AttributeValue) chainedAttributes.get(this.configuration.getEmailAttributeName());
    return (emailAttribute == null ? "" : emailAttribute.getValue());
  }
  
  public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters)
      throws AuthnAdapterException, IOException
  {
    log.debug("********************lookupAuthN :: BEGIN********************");
    
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
    
    // Set session variables 
    setSessionTracking();
    
    boolean userSuccessfullyLoggedIn = false;
    
    // *********************************CHECK SESSION********************************//
    
    if (isSessionTracking())
    {
    
      if (sessionStateSupport.getInactivityTimeout(this.SESSION_KEY_INACTIVITY_TIMEOUT, req, resp) == null)
      {
        sessionStateSupport.setInactivityTimeout(SESSION_KEY_INACTIVITY_TIMEOUT, configuration.getSessionTimeout(), req, resp);
      }
      else if (!sessionStateSupport.isSessionExpired(SESSION_KEY_LAST_ACTIVITY, SESSION_KEY_INACTIVITY_TIMEOUT, req, resp))
      {
      
        // Get data from session and see if user is logged in
        String sessionKeyAuth = (String) sessionStateSupport.getAttribute(this.SESSION_KEY_AUTHN, req, resp);
        String sessionKeyAuthnStatus = (String) sessionStateSupport.getAttribute(SESSION_KEY_AUTHN_STATUS, req, resp);
        
        // Check if the session values exist and they are not invalid
        if ((StringUtils.isNotBlank(sessionKeyAuthnStatus)) && (sessionKeyAuthnStatus.equalsIgnoreCase(ConstantsUtil.AUTHN_SUCCESS))
          && (StringUtils.isNotBlank(sessionKeyAuth)))
        {
          HashMap<String, Object> attributes = new HashMap<String, Object>();
          attributes.put(ConstantsUtil.ATTRIBUTE_SUBJECT, sessionKeyAuth);
          
          authnAdapterResponse.setAttributeMap(attributes);
          authnAdapterResponse.setUsername(sessionKeyAuth);
          authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.SUCCESS);
          
          userSuccessfullyLoggedIn = true;
          sessionStateSupport.refreshSession(SESSION_KEY_LAST_ACTIVITY, req, resp);
          
        }
      }
      else
      {
        invalidateUserSession(req, resp);
      }
    }
    
    log.debug("lookupAuthN ::user successfully logged in :: " + userSuccessfullyLoggedIn);
    
    if (!userSuccessfullyLoggedIn)
    {
    
      for (String key : inParameters.keySet())
        log.debug("lookupAuthN :: inParameters key :: " + key + " :: value :: " + inParameters.get(key));
      
      // Get the chained attributes to check for user email
      HashMap chainedAttributes = (HashMap) inParameters.get(IN_PARAMETER_NAME_CHAINED_ATTRIBUTES);
      
      // Get the SSO username
      String username = (String) inParameters.get(IN_PARAMETER_NAME_USERID);
      
      String email = getEmailFromAttribute(chainedAttributes);
      log.debug("lookupAuthN :: email :: " + email);
      
      // The server base URL
      String serverBaseUrl = (String) inParameters.get(IN_PARAMETER_NAME_SERVER_BASE_URL);
      log.debug("lookupAuthN :: server base URL :: " + serverBaseUrl);
      
      // Get the resume path
      String resumePath = (String) inParameters.get(IN_PARAMETER_NAME_RESUME_PATH);
      log.debug("lookupAuthN :: resume path :: " + resumePath);
      
      // The exact URL we need to send to the Q&A site
      String ssoTargetUrl = serverBaseUrl + resumePath;
      log.debug("lookupAuthN :: SSO target URL :: " + ssoTargetUrl);
      
      // The Q&A SSO URL from the configuration
      String qaSiteSsoUrlWithSsoTargetUrl = configuration.getQaSiteSsoUrl();
      log.debug("lookupAuthN :: Q&A site SSO URL with SSO target URL (before appending URL-encoded SSO target URL) :: "
          + qaSiteSsoUrlWithSsoTargetUrl);
      
      // The Q&A SSO URL with the SSO target URL appended to it and URL-encoded
      qaSiteSsoUrlWithSsoTargetUrl = configuration.getQaSiteSsoUrl()
          + URLEncoder.encode("&ssoTargetUrl=" + ssoTargetUrl, StandardCharsets.UTF_8);
      log.debug("lookupAuthN :: Q&A site SSO URL with SSO target URL (after appending URL-encoded SSO target URL) :: "
          + qaSiteSsoUrlWithSsoTargetUrl);
      
      // Check if username is valid, if it is evaluate user. If not, invalidate session if session tracking enabled
      if (StringUtils.isNotBlank(username))
      {
        
        String infoMessage = "";
        
        // QADQ uses the configured Q&A database datastore to get the data from the Q&A database
        QADatabaseQuery qadq = new QADatabaseQuery(configuration.getDatabaseDatastore(), configuration.getUserTableName(),
            configuration.getQuestionTableName(), configuration.getAnswerTableName(), configuration.getSecurityLevel(),
            configuration.getHashAlgorithm(), configuration.getEncodingMethod(), configuration.getCharsetType());
        
        // Get user id
        int userId = qadq.queryUserId(username);
        
        // Set Q&A integration kit service desk contact info, if it is an e-mail, make it a mail to link
        String qaServiceDeskContactInfo = configuration.getQaServiceDeskContactInfo();
        if ((qaServiceDeskContactInfo.contains("@")) && (qaServiceDeskContactInfo.contains(".")))
          qaServiceDeskContactInfo = "<a href=\"mailto:" + qaServiceDeskContactInfo + "\">" + qaServiceDeskContactInfo + "</a>";
        else if (qaServiceDeskContactInfo.contains("http")) qaServiceDeskContactInfo = "<a href=\""
            + qaServiceDeskContactInfo + "\" target=\"_blank\">" + qaServiceDeskContactInfo + "</a>";
        
        // Check to see if the user exists in the Question & Answer database
        if (userId != 0)
        {
        
          // Check to see if the user locked out prior to this authentication
          if (!qadq.isAnswerAttemptsSurpassed(configuration.getNumberOfAttemptsAllowed(), userId))
          {
          
            // Error message shown on the form
            String errorMessage = "";
            
            // Get form parameters
            String formSubmitted = req.getParameter("formSubmitted");
            String question = req.getParameter(ConstantsUtil.FIELD_NAME_QUESTION);
            String answerId = req.getParameter(ConstantsUtil.FIELD_NAME_ANSWER_ID);
            String answer = req.getParameter(ConstantsUtil.FIELD_NAME_ANSWER);
            
            // If the form has not been submitted and there is no answer id and answer being passed in implies this is the first time this adapter is being called
            if ((StringUtils.isBlank(formSubmitted)) && (StringUtils.isBlank(answerId)) && (StringUtils.isBlank(answer)))
            {
            
              // Do questions and answers exist for this user?
              if (qadq.doQuestionsExist(userId))
              {
              
                // Do the number of questions for a user equal the number of valid questions for a user?
                if (qadq.numberOfQuestionsExist(userId) == qadq.numberOfValidQuestionsExist(userId))
                {
                
                  // Gets the question and its answer id that are not InUse and have low attempts compared to the # of attempts allowed
                  String questionToAsk = qadq.queryQuestionToAskUser(configuration.getNumberOfAttemptsAllowed(), userId);
                  
                  // Check if we got back the question and its answer id
                  if (StringUtils.isNotBlank(questionToAsk))
                  {
                  
                    // Set the question and answer id for this user so we can pass them to the template
                    String[] qta = questionToAsk.split("\\|");
                    answerId = qta[0];
                    question = qta[1];
                    
                    // Render the Question & Answer form to the user and pass it the information we determined above
                    TemplateRedirectUtil.renderQuestionAnswerForm(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_FORM, username, question,
                        answerId, configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl(), errorMessage, resumePath);
                    
                    // Show the user the Question & Answer form
                    authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
                    
                    // Update the "inUse" column for the given answer id
                    qadq.updateInUse(Integer.parseInt(answerId), userId);
                  }
                  else
                  {
                  
                    // Render the info page to the user as this user is supposedly locked out because there were no questions found
                    log.debug("lookupAuthN :: the user either does not have any questions and answers or had too many answer attempts/is locked out, redirect to info page, fail auth :: "
                        + username);
                    infoMessage = "You either do not have any questions chosen and answered or your account has been locked out."
                        + "<br /><br />Please go to <a href=\""
                        + configuration.getQaSiteUrl()
                        + "\" target=\"_blank\">Question & Answer Administration</a> to choose your questions and answer them (note that you will need to be on network)."
                        + "<br /><br />Otherwise, please contact the Service Desk at " + qaServiceDeskContactInfo
                        + " if you think your account needs to be unlocked.";
                    TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                        configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
                    
                    // Set the authn status for this adapter to failed for the given user and invalidate the session, if session is being tracked
                    authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
                    if (isSessionTracking()) invalidateUserSession(req, resp);
                  }
                }
                else
                {
                
                  // Redirecting the user to the SSO with Q&A site as they have not answered all their questions
                  log.debug("lookupAuthN :: the user has not answered all questions, redirecting user to complete Q&A");
                  log.debug("lookupAuthN :: redirecting to :: " + qaSiteSsoUrlWithSsoTargetUrl);
                  resp.sendRedirect(qaSiteSsoUrlWithSsoTargetUrl);
                  
                  // Keep the authentication in progress while the user is on the Q&A site
                  authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
                }
              }
              else
              {
              
                // Redirect the user to the SSO with Q&A site as they have not answered any questions or chosen any questions
                log.debug("lookupAuthN :: the user does not have any questions and answers, redirect to fill out Q&A");
                log.debug("lookupAuthN :: redirecting to :: " + qaSiteSsoUrlWithSsoTargetUrl);
                resp.sendRedirect(qaSiteSsoUrlWithSsoTargetUrl);
                
                // Keep the authentication in progress while the user is on the Q&A site
                authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
              }
            }
            else
            {
            
              // Check if the form has been submitted
              if (formSubmitted.equalsIgnoreCase("yes"))
              {
              
                // Check if the answer ID is valid
                if ((StringUtils.isNotBlank(answerId)) && (!answerId.equalsIgnoreCase("0")))
                {
                
                  // Check if the user submitted a proper answer, if not, display the Q&A form again
                  if (StringUtils.isBlank(answer))
                  {
                  
                    log.debug("lookupAuthN :: null input data, display validation error");
                    
                    // Message alerting the user of the error
                    errorMessage = "Please enter a valid answer.";
                    
                    // Render the Question & Answer form to the user
                    TemplateRedirectUtil.renderQuestionAnswerForm(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_FORM, username, question,
                        answerId, configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl(), errorMessage, resumePath);
                    
                    // Show the user the Question & Answer form
                    authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
                    
                  }
                  else
                  {
                  
                    // First check: Get the available attempts for the given question to check if the user is locked out
                    int aid = Integer.parseInt(answerId);
                    int queryAnswerAttempts = qadq.queryAnswerAttempts(aid);
                    log.debug("lookupAuthN :: # of answer attempts (first check) :: " + queryAnswerAttempts);
                    
                    // Determine if the user is locked out for this question, if he is then get the next question
                    if (queryAnswerAttempts >= configuration.getNumberOfAttemptsAllowed())
                    {
                      // Get next question chosen by user and display Q&A like above
                      // Gets the question and its answer id that are not InUse and have low attempts compared to the # of attempts allowed
                      String questionToAsk = qadq.queryQuestionToAskUser(configuration.getNumberOfAttemptsAllowed(), userId);
                      
                      // Check if we got back the question and its answer id
                      if (StringUtils.isNotBlank(questionToAsk))
                      {
                      
                        // Set the question and answer id for this user so we can pass them to the template
                        String[] qta = questionToAsk.split("\\|");
                        answerId = qta[0];
                        question = qta[1];
                        
                        // Render the Question & Answer form to the user
                        TemplateRedirectUtil.renderQuestionAnswerForm(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_FORM, username,
                            question, answerId, configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl(), errorMessage,
                            resumePath);
                        
                        // Show the user the Question & Answer form
                        authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
                        
                        // Update the "inUse" column for the given answer id
                        qadq.updateInUse(Integer.parseInt(answerId), userId);
                      }
                      else
                      {
                      
                        // Render the info page to the user as this user is supposedly locked out and invalidate the session if tracking is enabled
                        log.debug("lookupAuthN :: the user had too many answer attempts/is locked out, redirect to info page, fail auth :: "
                            + username);
                        infoMessage = "Your account has been locked out from too many invalid answer attempts."
                            + "<br /><br />Please contact the Service Desk at " + qaServiceDeskContactInfo + " to get your account unlocked.";
                        TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                            configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
                        
                        // Set the authn status for this adapter to failure for the given user
                        authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
                        if (isSessionTracking()) invalidateUserSession(req, resp);
                      }
                    }
                    else
                    {
                    
                      // Check to see if the question answer id and user answer match what is in the database
                      if (qadq.doesAnswerMatch(aid, answer, userId))
                      {
                      
                        // Identify the SSO username as this user now
                        HashMap<String, Object> attributes = new HashMap<String, Object>();
                        attributes.put(ConstantsUtil.ATTRIBUTE_SUBJECT, username);
                        
                        authnAdapterResponse.setAttributeMap(attributes);
                        authnAdapterResponse.setUsername(username);
                        authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.SUCCESS);
                        if (isSessionTracking())
                        {
                          sessionStateSupport.setAttribute(SESSION_KEY_AUTHN, username, req, resp, true);
                          sessionStateSupport.setAttribute(SESSION_KEY_AUTHN_STATUS, ConstantsUtil.AUTHN_SUCCESS, req, resp, true);
                          sessionStateSupport.refreshSession(SESSION_KEY_LAST_ACTIVITY, req, resp);
                        }
                        
                        // Reset the questions and answers for the user for the next login
                        qadq.resetQAndAForUser(userId);
                      }
                      else
                      {
                        // Second check: Get the available attempts for the given question to check if the user is locked out because this failed attempt may have put the user into a locked out state
                        qadq.updateAnswerAttempts(aid, userId);
                        queryAnswerAttempts = qadq.queryAnswerAttempts(aid);
                        log.debug("lookupAuthN :: # of answer attempts (second check) :: " + queryAnswerAttempts);
                        
                        if (queryAnswerAttempts >= configuration.getNumberOfAttemptsAllowed())
                        {
                          // Get next question chosen by user and display Q&A like above
                          // Gets the question and its answer id that are not InUse and have low attempts compared to the # of attempts allowed
                          String questionToAsk = qadq.queryQuestionToAskUser(configuration.getNumberOfAttemptsAllowed(), userId);
                          
                          // Check if we got back the question and its answer id
                          if (StringUtils.isNotBlank(questionToAsk))
                          {
                            
                            // Set the question and answer id for this user so we can pass them to the template
                            String[] qta = questionToAsk.split("\\|");
                            answerId = qta[0];
                            question = qta[1];
                            
                            // Render the Question & Answer form to the user
                            TemplateRedirectUtil.renderQuestionAnswerForm(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_FORM, username,
                                question, answerId, configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl(), errorMessage,
                                resumePath);
                            
                            // Show the user the Question & Answer form
                            authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
                            
                            // Update the "inUse" column for the given answer id
                            qadq.updateInUse(Integer.parseInt(answerId), userId);
                          }
                          else
                          {
                            
                            // Render the info page to the user as this user is supposedly locked out and invalidate the session if tracking is enabled
                            log.debug("lookupAuthN :: the user had too many answer attempts/is locked out, redirect to info page, fail auth :: "
                                + username);
                            infoMessage = "Your account has been locked out from too many answer attempts that were invalid."
                                + "<br /><br />Please contact the Service Desk at " + qaServiceDeskContactInfo
                                + " to get your account unlocked.";
                            TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                                configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
                            
                            // Set the authn status for this adapter to failure for the given user
                            authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
                            if (isSessionTracking()) invalidateUserSession(req, resp);
                          }
                        }
                        else
                        {
                          // Show the same question and answer id again with an error message
                          log.debug("lookupAuthN :: answer does not match, display validation error");
                          
                          // Message alerting the user of the error
                          errorMessage = "Your answer does not match. Please try again.";
                          
                          // Render the Question & Answer form to the user
                          TemplateRedirectUtil.renderQuestionAnswerForm(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_FORM, username,
                              question, answerId, configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl(), errorMessage,
                              resumePath);
                          
                          // Show the user the Question & Answer form
                          authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
                        }
                      }
                    }
                  }
                }
                else
                {
                  log.debug("lookupAuthN :: invalid answer ID, redirect to info page, fail auth :: " + username);
                  // Render the info page to the user as the answer id is invalid and invalidate the session if tracking is enabled
                  infoMessage = "Invalid form submission [invalid answer ID].<br /><br />Please try again or if you feel that you have reached this as an error, please contact the Service Desk at "
                      + qaServiceDeskContactInfo + " with a screenshot.";
                  TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                      configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
                    
                  // Set the authn status for this adapter to failure for the given user
                  authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
                  if (isSessionTracking()) invalidateUserSession(req, resp);
                }
              }
              else
              {
                log.debug("lookupAuthN :: invalid form submitted value, redirect to info page, fail auth :: " + username);
                // Render the info page to the user as the form submission is invalid and invalidate the session if tracking is enabled
                infoMessage = "Invalid form submission.<br /><br />Please try again or if you feel that you have reached this as an error, please contact the Service Desk at "
                    + qaServiceDeskContactInfo + " with a screenshot.";
                TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                    configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
                
                // Set the authn status for this adapter to failure for the given user
                authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
                if (isSessionTracking()) invalidateUserSession(req, resp);
              }
            }
          }
          else
          {
          
            // Render the info page to the user as this user is supposedly locked out and invalidate the session if tracking is enabled
            log.debug("lookupAuthN :: user had too many answer attempts/is locked out, redirect to info page, fail auth :: " + username);
            infoMessage = "Your account has been locked out due to too many incorrect answer attempts."
                + "<br /><br />Please contact the Service Desk at " + qaServiceDeskContactInfo + " to get your account unlocked.";
            TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
            
            // Set the authn status for this adapter to failure for the given user
            authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
            if (isSessionTracking()) invalidateUserSession(req, resp);
          }
        }
        else
        {
        
          // JIT the user and then redirect to Q&A site, otherwise info page
          log.debug("lookupAuthN :: user does not exist, JIT it!");
          try
          {
            qadq.insertUser(username, email);
          }
          catch (Exception e)
          {
            log.error("lookupAuthN :: Exception :: " + e);
          }
          
          // Check to see if user exists after JIT
          userId = qadq.queryUserId(username);
          
          if (userId != 0)
          {
          
            // Redirecting the user to the SSO with Q&A site as they have not answered any questions or chosen any questions
            log.debug("lookupAuthN :: user has been inserted and exists, redirecting to fill out Q&A");
            log.debug("lookupAuthN :: redirecting to :: " + qaSiteSsoUrlWithSsoTargetUrl);
            resp.sendRedirect(qaSiteSsoUrlWithSsoTargetUrl);
            
            // Keep the authentication in progress while the user is on the Q&A site
            authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
          }
          else
          {
          
            // Render the info page to the user as this user could not be added and invalidate the session if tracking is enabled
            log.debug("lookupAuthN :: user could not be inserted into DB for some reason, redirect to info page, fail auth :: "
                + username);
            infoMessage = "Your account does not exist in the Question & Answer database."
                + "<br /><br />Please contact the Service Desk at " + qaServiceDeskContactInfo + " to get your account activated.";
            TemplateRedirectUtil.renderQuestionAnswerInfo(req, resp, ConstantsUtil.TEMPLATE_QUESTION_ANSWER_INFO, infoMessage,
                configuration.isEnableJitProvisioning(), configuration.getQaSiteUrl());
            
            // Set the authn status for this adapter to failure for the given user
            authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
            if (isSessionTracking()) invalidateUserSession(req, resp);
          }
          
        }
      }
      else
      {
      
        log.debug("lookupAuthN :: invalid username, fail auth :: " + username);
        
        // Set the authn status for this adapter to failure for the given user and invalidate session if enabled
        authnAdapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
        if (isSessionTracking()) invalidateUserSession(req, resp);
      }
    }
    
    log.debug("********************lookupAuthN :: END********************");
    return authnAdapterResponse;
  }
}
