/*
 * Holds the adapter's configuration metadata and fixed keys as static constants. Each configurable
 * setting pairs a FIELD_ label with a DESC_ help text, and may add an OPTION_ default or an array
 * of allowed choices. The remaining constants name the two HTML template files, the form and
 * context keys, the chained email attribute, the success marker and the subject attribute.
 */
package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils;

/**
 * Constants used by the QA Adapter.
 * 
 *
 */
public class ConstantsUtil {
	
	// DB Adapter settings
	public static final String FIELD_JDBC_DATASTORE = "Database Datastore";
	public static final String DESC_JDBC_DATASTORE = "The Question & Answer database datastore.";
	
	/**
	 * Each table-name default carries a "dbo." schema prefix, so a database that uses another
	 * schema needs the full qualified name entered here.
	 */
	public static final String FIELD_TABLE_NAME_USER = "User Table Name";
	public static final String DESC_TABLE_NAME_USER = "The name of the users table.";
	public static final String OPTION_TABLE_NAME_USER = "dbo.QAUSER";
	
	public static final String FIELD_TABLE_NAME_QUESTION = "Question Table Name";
	public static final String DESC_TABLE_NAME_QUESTION = "The name of the questions table.";
	public static final String OPTION_TABLE_NAME_QUESTION = "dbo.QAQUESTION";
	
	public static final String FIELD_TABLE_NAME_ANSWER = "Answer Table Name";
	public static final String DESC_TABLE_NAME_ANSWER = "The name of the answers table.";
	public static final String OPTION_TABLE_NAME_ANSWER = "dbo.QAANSWER";
	
	public static final String FIELD_SECURITY_LEVEL = "Security Level";
	public static final String DESC_SECURITY_LEVEL = "The security level for securing the user's answer "
			+ "in the database: 0 = Basic (plain text, not recommended in production), 1 = Obfuscate "
			+ "(encrypt), 2 = One Time Hash (one-time hash of salt and password), 3 = Double Hash "
			+ "(hash of salt and hashed password). Must be the same setting as configured in the "
			+ "Question & Answer Administration application.";
	/**
	 * The four levels are plain strings "0" to "3", in the order given in DESC_SECURITY_LEVEL, so
	 * any code that reads the chosen value gets text, not a number.
	 */
	public static final String[] securityLevelOptions = {"0", "1", "2", "3"};
	
	public static final String FIELD_HASH_ALGORITHM = "Hash Algorithm";
	public static final String DESC_HASH_ALGORITHM = "The hash algorithm used by the message digest. "
			+ "Choose 'None' for plain text option. Only applicable to security levels 2 and 3. "
			+ "Must be the same setting as configured in the Question & Answer Administration "
			+ "application.";
	/**
	 * "None" comes first, ahead of the digest names; the description says it means plain text and
	 * only matters for security levels 2 and 3.
	 */
	public static final String[] hashAlgorithmOptions = {"None", "MD2", "MD5",
			"SHA-1", "SHA-256", "SHA-384", "SHA-512"};
	
	public static final String FIELD_ENCODING_METHOD = "Encoding Method";
	public static final String DESC_ENCODING_METHOD = "The encoding method is used to encode a binary "
			+ "as a string. Only applicable to security levels 2 and 3. Must be the same setting "
			+ "as configured in the Question & Answer Administration application.";
	/**
	 * As with the hash options, "None" leads the list, followed by Hex and Base64.
	 */
	public static final String[] encodingMethodOptions = {"None", "Hex", "Base64"};
	
	public static final String FIELD_CHARSET_TYPE = "Character Set";
	/**
	 * No default value is declared for the character set; the UTF-8 in the text is only an example
	 * for the user.
	 */
	public static final String DESC_FIELD_CHARSET_TYPE = "The character set used to convert byte "
			+ "array to string and vice versa (e.g., UTF-8). Only applicable to security levels "
			+ "0, 2, and 3. Must be the same setting as configured in the Question & Answer "
			+ "Administration application.";
	
	public static final String FIELD_NUMBER_OF_ATTEMPTS = "Number of Answer Attempts Allowed";
	public static final String DESC_NUMBER_OF_ATTEMPTS = "The number of answer attempts allowed for "
			+ "each question that is presented to the user during the question and answer "
			+ "authentication process.";
	/**
	 * The default is the string "3" and applies to each question shown, not to the whole login.
	 */
	public static final String OPTION_NUMBER_OF_ATTEMPTS = "3";
	
	public static final String FIELD_ENABLE_JIT_PROVISIONING = "Enable JIT Provisioning";
	public static final String DESC_ENABLE_JIT_PROVISIONING = "Enable just-in-time (JIT) provisioning for "
			+ "new users in the Question & Answer database.";
	
	public static final String FIELD_QA_SITE_URL = "Question & Answer Website URL";
	public static final String DESC_QA_SITE_URL = "The URL of the Question & Answer administration web "
			+ "application.";
	/**
	 * The default points at the local host, so it only fits a setup where the administration
	 * application runs on the same machine.
	 */
	public static final String OPTION_QA_SITE_URL = "https://localhost:9031/pf-questionanswer/index.jsp";
	
	public static final String FIELD_QA_SITE_SSO_URL = "Question & Answer Website SSO URL";
	public static final String DESC_QA_SITE_SSO_URL = "The SSO URL of the Question & Answer Administration "
			+ "web application.";
	/**
	 * The SSO default is built from three joined pieces, and its query names an IdP adapter id, an
	 * SP session adapter id and a target resource. Renaming either adapter means editing this
	 * default as well.
	 */
	public static final String OPTION_QA_SITE_SSO_URL = "https://localhost:9031/pf/adapter2adapter.ping?"
			+ "IdpAdapterId=HTMLFormIdPAdapter&SpSessionAuthnAdapterId=QAReferenceIDSPAdapter"
			+ "&TargetResource=https://localhost:9031/pf-questionanswer/answers/index.jsp";
	
	public static final String FIELD_QA_SERVICE_DESK_CONTACT_INFO = "Service Desk Contact Information";
	public static final String DESC_QA_SERVICE_DESK_CONTACT_INFO = "The Service Desk's email, phone "
			+ "number(s), or site URL for the Question & Answer Administration web application.";
	public static final String OPTION_QA_SERVICE_DESK_CONTACT_INFO = "helpdesk@company.com";
	
	public static final String FIELD_SESSION_STATE = "Session State";
	public static final String DESC_SESSION_STATE = "Determines how state is maintained within one "
			+ "adapter or between different adapter instances.";
	public static final String[] sessionStateOptions = {"Globally", "Per Adapter", "None"};
	/**
	 * These three constants are read by index from sessionStateOptions, so reordering that array
	 * silently changes the label each constant holds.
	 */
	public static final String OPTION_SESSION_STATE_GLOBALLY = sessionStateOptions[0];
	public static final String OPTION_SESSION_STATE_PER_ADAPTER_INSTANCE = sessionStateOptions[1];
	public static final String OPTION_SESSION_STATE_NONE = sessionStateOptions[2];
	
	public static final String FIELD_SESSION_TIMEOUT = "Session Timeout";
	public static final String DESC_SESSION_TIMEOUT = "Session Timeout (in minutes). Leave blank "
			+ "for indefinite sessions. Ignored if 'None' is selected for Session State.";
	/**
	 * The default is the text "60", in minutes; per the description, a blank value means the
	 * session never times out.
	 */
	public static final String SESSION_TIMEOUT_DEFAULT = "60";
	
	// The names of the adapter template files
	public static final String TEMPLATE_QUESTION_ANSWER_FORM = "question.answer.form.template.html";
	public static final String TEMPLATE_QUESTION_ANSWER_INFO = "question.answer.info.template.html";

	// QA Adapter Context Values
	public static final String FIELD_NAME_USERNAME = "username";
	/**
	 * TemplateRedirectUtil.renderQuestionAnswerForm uses these keys as template parameter names,
	 * so renaming one changes the name the form template must refer to.
	 */
	public static final String FIELD_NAME_QUESTION = "question";
	public static final String FIELD_NAME_ANSWER_ID = "answerId";
	public static final String FIELD_NAME_ANSWER = "answer";
	
	// Chained Attribute Adapter
	public static final String CHAINED_ATTRIBUTE_EMAIL = "Chained Attribute Email"; 
	public static final String CHAINED_ATTRIBUTE_EMAIL_DESC = "Name of the email attribute "
			+ "passed down from the previous adapter.";
	/**
	 * "email" is the attribute name expected from the earlier adapter in the chain when no other
	 * name is set.
	 */
	public static final String CHAINED_ATTRIBUTE_EMAIL_DEFAULT = "email";
	
	public static final String AUTHN_SUCCESS = "SUCCESS";
	
	public static final String ATTRIBUTE_SUBJECT = "subject";
	
}
