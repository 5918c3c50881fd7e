/*
 * Holds the PassTicket generator's settings and describes its admin form. getPluginDescriptor
 * declares four form fields, the attributes the generator needs and the token type; configure
 * later reads the entered values back by the same label strings and keeps them for the generator's
 * getters. Until configure runs, the three strings stay empty and session validation stays on.
 */
package com.teltatec.clientservices.aa.passticket;

import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.URLValidator;
import org.sourceid.wstrust.plugin.process.TokenPluginDescriptor;

public class PassTicketTokenGeneratorConfiguration {
	/**
	 * Registered as the plugin's token type; matches the literal PassTicketTokenGenerator puts on
	 * each token.
	 */
	private static final String TOKEN_TYPE = "urn:passticket";
	
	/**
	 * Each FIELD_ label is both the form field name and the key configure reads the value by, so
	 * changing one changes both.
	 */
	private static final String FIELD_APPLICATION = "Application";
	private static final String DESC_APPLICATION = "The application name for this PassTicket operation.";
	
	private static final String FIELD_PRIVATE_KEY = "PassTicket Private key";
    private static final String DESC_PRIVATE_KEY = "The private key associated with the application name that will be used to generate the PassTicket.";
    
    private static final String FIELD_VALIDATE_SESSION = "Validate SMSession";
    private static final String DESC_VALIDATE_SESSION = "Validate the SMSession via the validation URL. MUST BE CHECKED FOR PRODUCTION!";
    
    private static final String FIELD_VALIDATION_URL = "Validation URL";
	private static final String DESC_VALIDATION_URL = "The validation URL to validate the SMSession (http://<servername>:<port>/1/token/).";
	
	/**
	 * Computed once when the class loads and used as the plugin name in the descriptor and in the
	 * generator's start and end log lines.
	 */
	public static final String NAME = buildName();
	
	private String application = "";
	private String validationURL = "";
	private String privateKey = "";
	private boolean validateSMSession = true;


	/*
	 * Configure the plug-in and retrieve the field values.
	 */
	public void configure(Configuration config) {
		application = config.getFieldValue(FIELD_APPLICATION);
		// Read from the checkbox whose default is true in getPluginDescriptor.
		validateSMSession = config.getBooleanFieldValue(FIELD_VALIDATE_SESSION);
		validationURL = config.getFieldValue(FIELD_VALIDATION_URL);
		privateKey = config.getFieldValue(FIELD_PRIVATE_KEY);
	}
	
	/* 
	 * Configure the plugin descriptor and return it.
	 */
	public PluginDescriptor getPluginDescriptor(PassTicketTokenGenerator generator) {
		// configure the requested claims
		Set<String> contract = new LinkedHashSet<String>(Arrays.asList(PassTicketTokenGenerator.ATTR_NAME_SUBJECT, PassTicketTokenGenerator.ATTR_NAME_SMSSESSION));
		// configure the GUI based on the user input required to build the PassTicket token
		GuiConfigDescriptor guiDesc = new GuiConfigDescriptor();

		TextFieldDescriptor applicationTextField = new TextFieldDescriptor(FIELD_APPLICATION, DESC_APPLICATION);
		// The required validator makes the form reject an empty application; the private key below
		// gets the same rule.
		applicationTextField.addValidator(new RequiredFieldValidator());
		guiDesc.addField(applicationTextField);
		
		TextFieldDescriptor privateKeyTextField = new TextFieldDescriptor(FIELD_PRIVATE_KEY, DESC_PRIVATE_KEY);
		privateKeyTextField.addValidator(new RequiredFieldValidator());
		guiDesc.addField(privateKeyTextField);
		
		TextFieldDescriptor validationURLTextField = new TextFieldDescriptor(FIELD_VALIDATION_URL, DESC_VALIDATION_URL);
        // The validation URL must be present and well formed even when session validation is
        // unchecked.
        validationURLTextField.addValidator(new RequiredFieldValidator());
        validationURLTextField.addValidator(new URLValidator());
        guiDesc.addField(validationURLTextField);
		
		// Defaulting to true means session validation stays on unless an administrator unchecks
		// it.
		CheckBoxFieldDescriptor validateSessionField = new CheckBoxFieldDescriptor(FIELD_VALIDATE_SESSION, DESC_VALIDATE_SESSION);
		// Set default to true
		validateSessionField.setDefaultValue(true);
		guiDesc.addField(validateSessionField);
		
		// The contract built above lists the subject and session attribute names that
		// generateToken looks up, kept in that order by the LinkedHashSet.
		return new TokenPluginDescriptor(NAME, generator, guiDesc, TOKEN_TYPE, contract);
	}
	
	/*
	 * Builds the plugin name based on the implementation title and version from the MANIFEST.MF file
	 * */
	private static String buildName() {
        // Title and version come from the implementation attributes of the package's JAR manifest,
        // so title T and version V give "T V"; a missing attribute appears as the text null.
        Package plugin = PassTicketTokenGenerator.class.getPackage();  
        String title = plugin.getImplementationTitle();
        String version = plugin.getImplementationVersion();  
        String name = title + " " + version;
        
        return name;
    }

	/**
	 * Read by generateToken on each request to decide whether to call validateSMSession.
	 */
	public boolean validateSMSession() {
	    return validateSMSession;
	}
	
	public String getApplication() {
        return application;
    }

    public String getValidationURL() {
        return validationURL;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
