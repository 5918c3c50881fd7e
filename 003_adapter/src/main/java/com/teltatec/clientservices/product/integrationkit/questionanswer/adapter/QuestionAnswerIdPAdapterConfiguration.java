/*
 * Turns the values an administrator saves for one authentication adapter instance into typed
 * fields, and builds the form descriptor that collects those values. getAdapterDescriptor names
 * each form field with a ConstantsUtil key, and configure reads the saved values back by the same
 * keys, so a key changed in one place must be changed in the other. Until configure runs, the
 * string fields are null, the attempt count is 0, JIT provisioning is false and the session
 * timeout holds its default. The getters hand these values to the rest of the adapter, and the
 * setters replace them directly without the parsing that configure applies.
 */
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
 * field names in getAdapterDescriptor are the keys that configure reads back; both take them from
 * ConstantsUtil.
 */
public class QuestionAnswerIdPAdapterConfiguration 
{
    /**
     * Taken from the Configuration's id rather than from a form field.
     */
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
     * Parsed from text in configure, and stays 0 until then because it has no initializer.
     */
    private int numberOfAttemptsAllowed;    
    private boolean enableJitProvisioning = false;
    private String qaSiteUrl;
    private String qaSiteSsoUrl;
    private String qaServiceDeskContactInfo;    
    private String emailAttributeName;
    private String sessionState;
    /**
     * Default of 60 minutes. It is kept when the Session Timeout field is blank or not a number.
     */
    private int sessionTimeout = Integer.parseInt(ConstantsUtil.SESSION_TIMEOUT_DEFAULT);    

	/**
	 * Copies the saved form values into fields, read by the field names given in
	 * getAdapterDescriptor.
	 */
	public void configure(Configuration conf)
    {
    	configID = conf.getId();
    	databaseDatastore = conf.getFieldValue(ConstantsUtil.FIELD_JDBC_DATASTORE);
    	userTableName = conf.getFieldValue(ConstantsUtil.FIELD_TABLE_NAME_USER);
    	questionTableName = conf.getFieldValue(ConstantsUtil.FIELD_TABLE_NAME_QUESTION);
    	answerTableName = conf.getFieldValue(ConstantsUtil.FIELD_TABLE_NAME_ANSWER);
    	securityLevel = conf.getFieldValue(ConstantsUtil.FIELD_SECURITY_LEVEL);
    	hashAlgorithm = conf.getFieldValue(ConstantsUtil.FIELD_HASH_ALGORITHM);
    	encodingMethod = conf.getFieldValue(ConstantsUtil.FIELD_ENCODING_METHOD);
    	charsetType = conf.getFieldValue(ConstantsUtil.FIELD_CHARSET_TYPE);
    	// Integer.parseInt throws NumberFormatException for a null, blank or non-numeric value.
    	// For example, "3" is read as 3 but "three" throws. When it throws, configure stops here
    	// and the fields assigned after this line keep their previous values. The form only
    	// requires this field to be filled in, not to hold a number.
    	numberOfAttemptsAllowed = Integer.parseInt(conf.getFieldValue(ConstantsUtil.FIELD_NUMBER_OF_ATTEMPTS));    	
    	// Boolean.parseBoolean gives true only for "true" in any letter case; null, blank or any
    	// other text gives false.
    	enableJitProvisioning = Boolean.parseBoolean(conf.getFieldValue(ConstantsUtil.FIELD_ENABLE_JIT_PROVISIONING));    	
    	qaSiteUrl = conf.getFieldValue(ConstantsUtil.FIELD_QA_SITE_URL);
    	qaSiteSsoUrl = conf.getFieldValue(ConstantsUtil.FIELD_QA_SITE_SSO_URL);
    	qaServiceDeskContactInfo = conf.getFieldValue(ConstantsUtil.FIELD_QA_SERVICE_DESK_CONTACT_INFO);    
    	sessionState = conf.getFieldValue(ConstantsUtil.FIELD_SESSION_STATE);
    	// The email attribute name is read by the CHAINED_ATTRIBUTE_EMAIL key, which is the same
    	// key getAdapterDescriptor gives its field, and not by a FIELD_ constant.
    	emailAttributeName = conf.getFieldValue(ConstantsUtil.CHAINED_ATTRIBUTE_EMAIL);
    	// A blank or non-numeric value leaves sessionTimeout unchanged, which is 60 on a new
    	// instance or the earlier value if configure is called again.
    	if(StringUtils.isNotBlank(conf.getFieldValue(ConstantsUtil.FIELD_SESSION_TIMEOUT)))
    		sessionTimeout = NumberUtils.toInt(conf.getFieldValue(ConstantsUtil.FIELD_SESSION_TIMEOUT), sessionTimeout);    	
    		    	    
    }
    
    /**
     * Adds the fields one by one, each named by the ConstantsUtil key that configure reads. It
     * then wraps the form together with the subject contract in a descriptor for the given
     * adapter. Each call builds a new descriptor and new field objects.
     */
    public IdpAuthnAdapterDescriptor  getAdapterDescriptor(final ConfigurableAuthnAdapter adapter) 
    {
        // getImplementationTitle reads the Implementation-Title from the manifest of the jar that
        // holds the package and returns null if none is set. The same name labels both the form
        // and the descriptor.
        final String adapterName =    QuestionAnswerIdPAdapter.class.getPackage().getImplementationTitle();
        final AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(adapterName);
        // One validator instance is shared by every field that must not be left empty.
        final RequiredFieldValidator REQUIRED_FIELD_VALIDATOR = new RequiredFieldValidator();                   

        // The datastore field has no default value, so the administrator must pick a datastore
        // before the form passes validation.
        FieldDescriptor jdbcDSFieldDescriptor = new JdbcDatastoreFieldDescriptor(ConstantsUtil.FIELD_JDBC_DATASTORE, ConstantsUtil.DESC_JDBC_DATASTORE);
        jdbcDSFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(jdbcDSFieldDescriptor);

        // The three table-name defaults come from ConstantsUtil. Each name can be changed but not
        // left blank.
        TextFieldDescriptor userTableNameFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_TABLE_NAME_USER, ConstantsUtil.DESC_TABLE_NAME_USER);        
        userTableNameFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_TABLE_NAME_USER);
        userTableNameFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(userTableNameFieldDescriptor);

        TextFieldDescriptor questionTableNameFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_TABLE_NAME_QUESTION, ConstantsUtil.DESC_TABLE_NAME_QUESTION);        
        questionTableNameFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_TABLE_NAME_QUESTION);
        questionTableNameFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(questionTableNameFieldDescriptor);        
        
        TextFieldDescriptor answerTableNameFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_TABLE_NAME_ANSWER, ConstantsUtil.DESC_TABLE_NAME_ANSWER);        
        answerTableNameFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_TABLE_NAME_ANSWER);
        answerTableNameFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(answerTableNameFieldDescriptor);        
                
        // configure stores the securityLevel, hashAlgorithm and encodingMethod choices as the
        // selected strings, without parsing them. Their defaults here are written as literals
        // rather than taken from ConstantsUtil.
        SelectFieldDescriptor securityLevelFieldDescriptor = new SelectFieldDescriptor(ConstantsUtil.FIELD_SECURITY_LEVEL, ConstantsUtil.DESC_SECURITY_LEVEL, ConstantsUtil.securityLevelOptions);
        securityLevelFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        securityLevelFieldDescriptor.setDefaultValue("1");
        guiDescriptor.addField(securityLevelFieldDescriptor);

        SelectFieldDescriptor hashAlgorithmFieldDescriptor = new SelectFieldDescriptor(ConstantsUtil.FIELD_HASH_ALGORITHM, ConstantsUtil.DESC_HASH_ALGORITHM, ConstantsUtil.hashAlgorithmOptions);
        hashAlgorithmFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        hashAlgorithmFieldDescriptor.setDefaultValue("SHA-256");
        guiDescriptor.addField(hashAlgorithmFieldDescriptor);         

        SelectFieldDescriptor binaryEncodingFieldDescriptor = new SelectFieldDescriptor(ConstantsUtil.FIELD_ENCODING_METHOD, ConstantsUtil.DESC_ENCODING_METHOD, ConstantsUtil.encodingMethodOptions);
        binaryEncodingFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        binaryEncodingFieldDescriptor.setDefaultValue("Base64");
        guiDescriptor.addField(binaryEncodingFieldDescriptor);         
        
        // Unlike the fields around it, the charset field has no validator, so configure can store
        // a blank value for it.
        TextFieldDescriptor dbCharsetFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_CHARSET_TYPE, ConstantsUtil.DESC_FIELD_CHARSET_TYPE);        
        dbCharsetFieldDescriptor.setDefaultValue("UTF-8");
        guiDescriptor.addField(dbCharsetFieldDescriptor);
        
        // This field is only checked for being filled in, not for being a number, and configure
        // parses it with Integer.parseInt.
        TextFieldDescriptor numberOfAttemptsFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_NUMBER_OF_ATTEMPTS, ConstantsUtil.DESC_NUMBER_OF_ATTEMPTS);        
        numberOfAttemptsFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_NUMBER_OF_ATTEMPTS);
        numberOfAttemptsFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(numberOfAttemptsFieldDescriptor);
                        
        // configure reads the stored value of this checkbox back with Boolean.parseBoolean.
        CheckBoxFieldDescriptor enableJitProvisioningFieldDescriptor = new CheckBoxFieldDescriptor(ConstantsUtil.FIELD_ENABLE_JIT_PROVISIONING, ConstantsUtil.DESC_ENABLE_JIT_PROVISIONING);
        enableJitProvisioningFieldDescriptor.setDefaultValue(false);
        guiDescriptor.addField(enableJitProvisioningFieldDescriptor);         
		
        TextFieldDescriptor qaSiteUrlFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_QA_SITE_URL, ConstantsUtil.DESC_QA_SITE_URL);        
        qaSiteUrlFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_QA_SITE_URL);
        qaSiteUrlFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(qaSiteUrlFieldDescriptor);
        
        TextFieldDescriptor qaSiteSsoUrlFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_QA_SITE_SSO_URL, ConstantsUtil.DESC_QA_SITE_SSO_URL);        
        qaSiteSsoUrlFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_QA_SITE_SSO_URL);
        qaSiteSsoUrlFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(qaSiteSsoUrlFieldDescriptor);         
        
        TextFieldDescriptor qaServiceDeskContactInfoFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_QA_SERVICE_DESK_CONTACT_INFO, ConstantsUtil.DESC_QA_SERVICE_DESK_CONTACT_INFO);        
        qaServiceDeskContactInfoFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_QA_SERVICE_DESK_CONTACT_INFO);
        qaServiceDeskContactInfoFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
        guiDescriptor.addField(qaServiceDeskContactInfoFieldDescriptor);   
        
        // Defaults to the global option from ConstantsUtil, and configure stores whichever option
        // is chosen as a string.
        RadioGroupFieldDescriptor sessionStateFieldDescriptor = new RadioGroupFieldDescriptor(ConstantsUtil.FIELD_SESSION_STATE, ConstantsUtil.DESC_SESSION_STATE,
				ConstantsUtil.sessionStateOptions);
		sessionStateFieldDescriptor.setDefaultValue(ConstantsUtil.OPTION_SESSION_STATE_GLOBALLY);
		sessionStateFieldDescriptor.addValidator(REQUIRED_FIELD_VALIDATOR);
		guiDescriptor.addField(sessionStateFieldDescriptor);
        
        // No validator is set, so this field may be blank or non-numeric. configure then keeps the
        // earlier value.
        TextFieldDescriptor sessionTimeoutFieldDescriptor = new TextFieldDescriptor(ConstantsUtil.FIELD_SESSION_TIMEOUT, ConstantsUtil.DESC_SESSION_TIMEOUT);
        sessionTimeoutFieldDescriptor.setDefaultValue(ConstantsUtil.SESSION_TIMEOUT_DEFAULT);
        guiDescriptor.addField(sessionTimeoutFieldDescriptor);
        
    	// The email field also has no validator, so emailAttributeName can be blank after
    	// configure.
    	final TextFieldDescriptor emailFieldDescriptor = new TextFieldDescriptor( ConstantsUtil.CHAINED_ATTRIBUTE_EMAIL, 
    			ConstantsUtil.CHAINED_ATTRIBUTE_EMAIL_DESC );
    	
		emailFieldDescriptor.setDefaultValue( ConstantsUtil.CHAINED_ATTRIBUTE_EMAIL_DEFAULT );
    	guiDescriptor.addField( emailFieldDescriptor );  		
        
		// The attribute contract holds a single entry, the subject attribute named in
		// ConstantsUtil.
		Set<String> contract = new HashSet<String>();
		contract.add( ConstantsUtil.ATTRIBUTE_SUBJECT );
		
		// The descriptor binds the adapter instance, its name, the contract and the form together;
		// the two boolean arguments are fixed values.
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

	/**
	 * Returns 0 until configure has run or the setter has been called.
	 */
	public int getNumberOfAttemptsAllowed() 
	{
		return numberOfAttemptsAllowed;
	}

	/**
	 * True only after configure reads "true" in some letter case, or after the setter is called
	 * with true.
	 */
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
	
	/**
	 * Returns the ConstantsUtil default until configure reads a numeric value or setSessionTimeout
	 * is called.
	 */
	public int getSessionTimeout() {
		return sessionTimeout;
	}
	
	/**
	 * The setters store values as given, without the parsing or blank checks that configure
	 * applies. A later configure call overwrites every field, except that sessionTimeout is kept
	 * when its field is blank or non-numeric.
	 */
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

	/**
	 * No range is enforced, so zero or negative counts are stored as given.
	 */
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

	/**
	 * Any int is accepted, including zero or negative values, which configure's NumberUtils.toInt
	 * can also produce from text such as "-5".
	 */
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}	
	
}
