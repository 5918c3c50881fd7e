package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter;

import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.ConstantsUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.sourceid.saml20.adapter.ConfigurableAuthnAdapter;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.JdbcDatastoreFieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/**
 * Holds the settings of one adapter instance and describes the admin form that collects them. The
 * label strings in getAdapterDescriptor are the same keys that configure reads back, so a label
 * must be renamed in both places or the value comes back unset.
 */
public class QuestionAnswerIdPAdapterConfiguration 
{
    private String configID;
    private String databaseDatastore;
    private String userTableName;
    private String questionTableName;
    private String answerTableName;
    private String securityLevel;
    private String hashAlgorithm;
    private String encodingMethod;
    private String charsetType;
    /**
     * Number of answer attempts allowed for each question presented to the user. It has no default
     * here, so it stays 0 until configure runs.
     */
    private int numberOfAttemptsAllowed;    
    /**
     * Stays false unless configure reads a value that parses as true.
     */
    private boolean enableJitProvisioning = false;
    private String qaSiteUrl;
    private String qaSiteSsoUrl;
    private String qaServiceDeskContactInfo;    
    private String emailAttributeName;
    private String sessionState;
    /**
     * Default of 60 minutes. It is kept when the Session Timeout field is blank or not a number.
     */
    private int sessionTimeout = Integer.parseInt("60");    

	/**
	 * Copies the saved form values into fields. Each key must match a label given in
	 * getAdapterDescriptor exactly.
	 */
	public void configure(Configuration conf)
    {
    	configID = conf.getId();
    	databaseDatastore = conf.getFieldValue("Database Datastore");
    	userTableName = conf.getFieldValue("User Table Name");
    	questionTableName = conf.getFieldValue("Question Table Name");
    	answerTableName = conf.getFieldValue("Answer Table Name");
    	securityLevel = conf.getFieldValue("Security Level");
    	hashAlgorithm = conf.getFieldValue("Hash Algorithm");
    	encodingMethod = conf.getFieldValue("Encoding Method");
    	charsetType = conf.getFieldValue("Character Set");
    	// Integer.parseInt throws NumberFormatException on a blank or non-numeric value. The field
    	// is marked required, but nothing here checks that the value is numeric.
    	numberOfAttemptsAllowed = Integer.parseInt(conf.getFieldValue("Number of Answer Attempts Allowed"));    	
    	// Boolean.parseBoolean gives true only for "true", in any case, and false for null or any
    	// other text.
    	enableJitProvisioning = Boolean.parseBoolean(conf.getFieldValue("Enable JIT Provisioning"));    	
    	qaSiteUrl = conf.getFieldValue("Question & Answer Website URL");
    	qaSiteSsoUrl = conf.getFieldValue("Question & Answer Website SSO URL");
    	qaServiceDeskContactInfo = conf.getFieldValue("Service Desk Contact Information");    
    	sessionState = conf.getFieldValue("Session State");
    	emailAttributeName = conf.getFieldValue("Chained Attribute Email");
    	// A blank or non-numeric value leaves sessionTimeout unchanged, which is 60 on a new
    	// instance or the earlier value if configure is called again.
    	if(StringUtils.isNotBlank(conf.getFieldValue("Session Timeout")))
    		sessionTimeout = NumberUtils.toInt(conf.getFieldValue("Session Timeout"), sessionTimeout);    	
    		    	    
    }
    
    /**
     * Builds the admin form. The fields appear in the order they are added here.
     */
    public IdpAuthnAdapterDescriptor  getAdapterDescriptor(final ConfigurableAuthnAdapter adapter) 
    {
        // Package.getImplementationTitle returns null when the jar manifest does not set it, and
        // that null then becomes the adapter name.
        final String adapterName =    QuestionAnswerIdPAdapter.class.getPackage().getImplementationTitle();
        final AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(adapterName);
        // A single validator instance is shared by every required field.
        final RequiredFieldValidator REQUIRED_FIELD_VALIDATOR = new RequiredFieldValidator();                   

        FieldDescriptor jdbcDSFieldDescriptor = new JdbcDatastoreFieldDescriptor("Database Datastore", "The Question & Answer database datastore.");
        jdbcDSFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(jdbcDSFieldDescriptor);

        TextFieldDescriptor userTableNameFieldDescriptor = new TextFieldDescriptor("User Table Name", "The name of the users table.");        
        userTableNameFieldDescriptor.setDefaultValue("dbo.QAUSER");
        userTableNameFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(userTableNameFieldDescriptor);

        TextFieldDescriptor questionTableNameFieldDescriptor = new TextFieldDescriptor("Question Table Name", "The name of the questions table.");        
        questionTableNameFieldDescriptor.setDefaultValue("dbo.QAQUESTION");
        questionTableNameFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(questionTableNameFieldDescriptor);        
        
        TextFieldDescriptor answerTableNameFieldDescriptor = new TextFieldDescriptor("Answer Table Name", "The name of the answers table.");        
        answerTableNameFieldDescriptor.setDefaultValue("dbo.QAANSWER");
        answerTableNameFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(answerTableNameFieldDescriptor);        
                
        // The options come from ConstantsUtil.securityLevelOptions. The default "1" is an option
        // value, so it has to stay in step with that list.
        SelectFieldDescriptor securityLevelFieldDescriptor = new SelectFieldDescriptor("Security Level", "The security level for securing the user's answer in the database: "
        				+ "0 = Basic (plain text, not recommended in production), 1 = Obfuscate (encrypt), 2 = One Time Hash (one-time hash of salt and password), 3 = Double Hash (hash of salt and hashed password). Must be the same setting "
        				+ "as configured in the Question & Answer Administration application.", ConstantsUtil.securityLevelOptions);
        securityLevelFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        securityLevelFieldDescriptor.setDefaultValue("1");
        guiDescriptor.addField(securityLevelFieldDescriptor);

        SelectFieldDescriptor hashAlgorithmFieldDescriptor = new SelectFieldDescriptor("Hash Algorithm", "The hash algorithm used by the message digest. Choose 'None' for plain text "
        		+ "option. Only applicable to security levels 2 and 3. Must be the same setting as configured in the Question & Answer Administration application.", ConstantsUtil.hashAlgorithmOptions);
        hashAlgorithmFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        hashAlgorithmFieldDescriptor.setDefaultValue("SHA-256");
        guiDescriptor.addField(hashAlgorithmFieldDescriptor);         

        SelectFieldDescriptor binaryEncodingFieldDescriptor = new SelectFieldDescriptor("Encoding Method", "The encoding method is used to encode a binary as a string. Only applicable "
        				+ "to security levels 2 and 3. Must be the same setting as configured in the Question & Answer Administration application.", ConstantsUtil.encodingMethodOptions);
        binaryEncodingFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        binaryEncodingFieldDescriptor.setDefaultValue("Base64");
        guiDescriptor.addField(binaryEncodingFieldDescriptor);         
        
        // Character Set has no required validator, so configure may read a blank value.
        TextFieldDescriptor dbCharsetFieldDescriptor = new TextFieldDescriptor("Character Set", "The character set used to convert byte array to string " +
        				"and vice versa (e.g., UTF-8). Only applicable to security levels 0, 2, and 3. Must be the same setting as configured in the Question & Answer Administration application.");        
        dbCharsetFieldDescriptor.setDefaultValue("UTF-8");
        guiDescriptor.addField(dbCharsetFieldDescriptor);
        
        TextFieldDescriptor numberOfAttemptsFieldDescriptor = new TextFieldDescriptor("Number of Answer Attempts Allowed", "The number of answer " +
        				"attempts allowed for each question that is presented to the user during the question and answer authentication process.");        
        numberOfAttemptsFieldDescriptor.setDefaultValue("3");
        numberOfAttemptsFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(numberOfAttemptsFieldDescriptor);
                        
        CheckBoxFieldDescriptor enableJitProvisioningFieldDescriptor = new CheckBoxFieldDescriptor("Enable JIT Provisioning", "Enable just-in-time (JIT) provisioning for new users in " +
        		"the Question & Answer database.");
        enableJitProvisioningFieldDescriptor.setDefaultValue(false);
        guiDescriptor.addField(enableJitProvisioningFieldDescriptor);         
		
        TextFieldDescriptor qaSiteUrlFieldDescriptor = new TextFieldDescriptor("Question & Answer Website URL", "The URL of the Question & Answer administration web application.");        
        qaSiteUrlFieldDescriptor.setDefaultValue("https://localhost:9031/pf-questionanswer/index.jsp");
        qaSiteUrlFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(qaSiteUrlFieldDescriptor);
        
        TextFieldDescriptor qaSiteSsoUrlFieldDescriptor = new TextFieldDescriptor("Question & Answer Website SSO URL", "The SSO URL of the Question & Answer Administration web application.");        
        qaSiteSsoUrlFieldDescriptor.setDefaultValue("https://localhost:9031/pf/adapter2adapter.ping"
        		+ "?IdpAdapterId=HTMLFormIdPAdapter"
        		+ "&SpSessionAuthnAdapterId=QAReferenceIDSPAdapter"
        		+ "&TargetResource=https://localhost:9031/pf-questionanswer/answers/index.jsp");
        qaSiteSsoUrlFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(qaSiteSsoUrlFieldDescriptor);         
        
        TextFieldDescriptor qaServiceDeskContactInfoFieldDescriptor = new TextFieldDescriptor("Service Desk Contact Information", "The Service Desk's email, phone number(s), or site URL for "
				+ "the Question & Answer Administration web application.");        
        qaServiceDeskContactInfoFieldDescriptor.setDefaultValue("helpdesk@company.com");
        qaServiceDeskContactInfoFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(qaServiceDeskContactInfoFieldDescriptor);   
        
        RadioGroupFieldDescriptor sessionStateFieldDescriptor = new RadioGroupFieldDescriptor("Session State", 
				"Determines how state is maintained within one adapter or between different adapter instances.",
				ConstantsUtil.sessionStateOptions);
		sessionStateFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_SESSION_STATE_GLOBALLY);
		sessionStateFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
		guiDescriptor.addField(sessionStateFieldDescriptor);
        
        // No validator is set, so this field may be blank or non-numeric. configure only handles
        // the blank case.
        TextFieldDescriptor sessionTimeoutFieldDescriptor = new TextFieldDescriptor("Session Timeout", "Session Timeout (in minutes). Leave blank for indefinite sessions. Ignored if 'None' is selected for Session State.");
        sessionTimeoutFieldDescriptor.setDefaultValue("60");
        guiDescriptor.addField(sessionTimeoutFieldDescriptor);
        
    	// The email attribute name is optional and defaults to "email".
    	final TextFieldDescriptor emailFieldDescriptor = new TextFieldDescriptor( "Chained Attribute Email", 
    			"Name of the email attribute passed down from the previous adapter." );
    	
		emailFieldDescriptor.setDefaultValue( "email" );
    	guiDescriptor.addField( emailFieldDescriptor );  		
        
		// The attribute contract holds only "subject".
		Set<String> contract = new HashSet<String>();
		contract.add( "subject" );
		
		// The order of these arguments must match the constructor of IdpAuthnAdapterDescriptor.
		return new IdpAuthnAdapterDescriptor( adapter, adapterName, contract, true, guiDescriptor, false );
    }

	public String getConfigID() 
	{
		return configID;
	}

	public String getDatabaseDatastore() 
	{
		return databaseDatastore;
	}

	public String getUserTableName() 
	{
		return userTableName;
	}

	public String getQuestionTableName() 
	{
		return questionTableName;
	}

	public String getAnswerTableName()
	{
		return answerTableName;
	}

	public String getSecurityLevel() 
	{
		return securityLevel;
	}

	public String getHashAlgorithm()
	{
		return hashAlgorithm;
	}

	public String getEncodingMethod() 
	{
		return encodingMethod;
	}

	public String getCharsetType()
	{
		return charsetType;
	}

	public int getNumberOfAttemptsAllowed() 
	{
		return numberOfAttemptsAllowed;
	}

	public boolean isEnableJitProvisioning() {
		return enableJitProvisioning;
	}

	public String getQaSiteUrl() {
		return qaSiteUrl;
	}

	public String getQaSiteSsoUrl() {
		return qaSiteSsoUrl;
	}
    
	public String getQaServiceDeskContactInfo() {
		return qaServiceDeskContactInfo;
	}
	
	public String getEmailAttributeName() {
		return emailAttributeName;
	}
	
	public String getSessionState() {
		return sessionState;
	}
	
	public int getSessionTimeout() {
		return sessionTimeout;
	}
	
	public void setConfigID(String configID) {
		this.configID = configID;
	}

	public void setDatabaseDatastore(String databaseDatastore) {
		this.databaseDatastore = databaseDatastore;
	}

	public void setUserTableName(String userTableName) {
		this.userTableName = userTableName;
	}

	public void setQuestionTableName(String questionTableName) {
		this.questionTableName = questionTableName;
	}

	public void setAnswerTableName(String answerTableName) {
		this.answerTableName = answerTableName;
	}

	public void setSecurityLevel(String securityLevel) {
		this.securityLevel = securityLevel;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setEncodingMethod(String encodingMethod) {
		this.encodingMethod = encodingMethod;
	}

	public void setCharsetType(String charsetType) {
		this.charsetType = charsetType;
	}

	public void setNumberOfAttemptsAllowed(int numberOfAttemptsAllowed) {
		this.numberOfAttemptsAllowed = numberOfAttemptsAllowed;
	}

	public void setEnableJitProvisioning(boolean enableJitProvisioning) {
		this.enableJitProvisioning = enableJitProvisioning;
	}

	public void setQaSiteUrl(String qaSiteUrl) {
		this.qaSiteUrl = qaSiteUrl;
	}

	public void setQaSiteSsoUrl(String qaSiteSsoUrl) {
		this.qaSiteSsoUrl = qaSiteSsoUrl;
	}

	public void setQaServiceDeskContactInfo(String qaServiceDeskContactInfo) {
		this.qaServiceDeskContactInfo = qaServiceDeskContactInfo;
	}

	public void setEmailAttributeName(String emailAttributeName) {
		this.emailAttributeName = emailAttributeName;
	}

	public void setSessionState(String sessionState) {
		this.sessionState = sessionState;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}	
	
}
