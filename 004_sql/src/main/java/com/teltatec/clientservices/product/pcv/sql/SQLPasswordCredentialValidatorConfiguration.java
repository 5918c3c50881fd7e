/*
 * Declares the admin GUI for a SQL password credential validator and holds the values an admin
 * saves there. getPluginDescriptor builds each field with its label, description, default and
 * validators, then wraps the GUI and the given validator in a PluginDescriptor whose attribute
 * contract is just "username". configure reads each saved value back by the same label constant
 * and stores it in a protected field. Those fields keep their initial values (null, or 3 for
 * attempts) until configure has run. buildName supplies the display name from the package
 * manifest.
 */
package com.teltatec.clientservices.product.pcv.sql;

import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;

import java.util.HashSet;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.JdbcDatastoreFieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextAreaFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class SQLPasswordCredentialValidatorConfiguration
{
    /**
     * Each label constant is used both as the GUI field name and as the key configure passes to
     * getFieldValue. Renaming one changes which saved value configure reads.
     */
    private static final String JDBC_DATASOURCE = "JDBC Datasource";
    private static final String JDBC_DATASOURCE_DESC = "The JDBC Datasource.";
    private static final String STATEMENT_PROCESSING_TYPE = "Statement Processing Type";
    private static final String STATEMENT_PROCESSING_TYPE_DESC = "The database statement processing type. Choose 'Regular' if the SQL PCV is to process regular SQL statements. Otherwise, choose 'Stored Procedure' for calling stored procedure statements. If 'Stored Procedure' is chosen, choose 'None' for Hash Algorithm, Hash Algorithm Method, and Binary Encoding.";
    /**
     * The order matters: index 0, "Regular", becomes the selected default in getPluginDescriptor.
     */
    protected final static String[] validStatementProcessingTypes =
    { "Regular", "Stored Procedure" };
    private static final String HASH_ALGORITHM = "Hash Algorithm";
    private static final String HASH_ALGORITHM_DESC = 
        "The hash algorithm used by the message digest. Choose 'None' for plain text passwords (not recommended in production) or if 'Stored Procedure' is chosen for the Statement Processing Type.";
    /**
     * Index 0, "None", is the GUI default. The other entries are spelled as the standard Java
     * MessageDigest algorithm names.
     */
    protected final static String[] validHashAlgorithms =
            { "None", "MD2", "MD5", "SHA-1", "SHA-256", "SHA-384","SHA-512" };
    private static final String HASH_ALGORITHM_METHOD = "Hash Algorithm Method";
    private static final String HASH_ALGORITHM_METHOD_DESC = "The hash algorithm method that is incorporated into the message digest. The 'One Time Hash' method hashes a salt (that is decoded from the database) and password, and then encodes the final output. The 'Double Hash' method hashes a salt with a hashed password, and then encodes the final output. Will be ignored if Hash Algorithm is set to 'None.' Choose 'None' if 'Stored Procedure' is chosen for the Statement Processing Type.";
    /**
     * Index 0, "None", is the GUI default for this select field.
     */
    protected final static String[] validHashAlgorithmMethodOptions =
    { "None", "One Time Hash", "Double Hash" };
    private static final String BINARY_ENCODING = "Binary Encoding";
    private static final String BINARY_ENCODING_DESC = "The encoding method used to encode a binary as a string. Will be ignored if Hash Algorithm is set to 'None.' Choose 'None' if 'Stored Procedure' is chosen for the Statement Processing Type.";
    /**
     * Unlike the other option arrays this one is private. Its first entry, "None", is the default
     * encoding.
     */
    private static final String[] validBinaryEncodings = {"None","Hex","Base64"};
    private static final String INPUT_CHARSET = "Input Charset";
    private static final String INPUT_CHARSET_DESC = "The character set used to convert the presented password from string to byte array.";
    private static final String OUTPUT_CHARSET = "Output Charset";
    private static final String OUTPUT_CHARSET_DESC = "The character set used to convert byte array to string.";
    private static final String SALT_QUERY = "Salt Query";
    private static final String SALT_QUERY_DESC = "The query to retrieve the salt (use ? for the username bind variable). The first ? = username. Leave blank for no salt.";
    private static final String USER_QUERY = "User Query";
    private static final String USER_QUERY_DESC = "The query to test the username and password (use ? for the username and password bind variables). The first ? = username, the second ? = password.";
    private static final String UPDATE_STATEMENT = "Password Update Statement";
    private static final String UPDATE_STATEMENT_DESC = "The update statement to change a password (use ? for the username and password bind variables). The first ? = new password, the second ? = username, the third ? = old password. Leave blank to disable password updates, in addition to unchecking the 'Allow Password Changes' checkbox if using the HTML Form IdP Adapter.";
    private static final String FIELD_NUMBER_OF_ATTEMPTS  = "Number of Password Attempts Allowed";
    private static final String DESC_NUMBER_OF_ATTEMPTS = "The number of password attempts allowed.";
    /**
     * Kept as a String because it serves twice: as the text-field default in the GUI and, once
     * parsed, as the initial numberOfAttemptsAllowed.
     */
    private static final String OPTION_NUMBER_OF_ATTEMPTS = "3";
    private static final String BAD_ATTEMPTS_QUERY  = "Bad Attempts Query";
    private static final String BAD_ATTEMPTS_QUERY_DESC = "The query statement to determine the number of bad password attempts to date. The first ? = username. Leave blank to disable this feature.";
    private static final String UPDATE_BAD_ATTEMPTS_STATEMENT = "Update Bad Login Attempts Statement";
    private static final String UPDATE_BAD_ATTEMPTS_STATEMENT_DESC = "The update statement to update the bad password attempts field. The first ? = username. Leave blank to disable this feature.";
    private static final String RESET_BAD_ATTEMPTS_STATEMENT = "Reset Bad Login Attempts Statement";
    private static final String RESET_BAD_ATTEMPTS_STATEMENT_DESC = "The update statement to reset the bad password attempts field to zero. The first ? = username. Leave blank to disable this feature.";
    

    /**
     * All of these stay null until configure runs. Afterwards they hold whatever getFieldValue
     * returned for the matching label, which may be blank for the optional query fields.
     */
    protected String databaseDatasource = null;
    protected String statementProcessingType = null;
    protected String hashAlgorithm = null;
    protected String hashAlgorithmMethod = null;
    protected String binaryEncoding = null;
    protected String inputCharset = null;
    protected String outputCharset = null;
    protected String saltQuery = null;
    protected String userQuery = null;
    protected String updateStatement = null;
    /**
     * Parses OPTION_NUMBER_OF_ATTEMPTS, so the limit is 3 before any configuration is applied.
     */
    protected int numberOfAttemptsAllowed = Integer.valueOf(OPTION_NUMBER_OF_ATTEMPTS);
    protected String badAttemptsQuery = null;
    protected String updateBadAttemptsStatement = null;
    protected String resetBadAttemptsStatement = null;

    /**
     * Copies the saved GUI values into the fields in declaration order. Each lookup uses the same
     * label constant that getPluginDescriptor gave the field.
     */
    public void configure(Configuration configuration)
    {
        databaseDatasource = configuration.getFieldValue(JDBC_DATASOURCE);
        statementProcessingType = configuration.getFieldValue(STATEMENT_PROCESSING_TYPE);
        hashAlgorithm = configuration.getFieldValue(HASH_ALGORITHM);
        hashAlgorithmMethod = configuration.getFieldValue(HASH_ALGORITHM_METHOD);
        binaryEncoding = configuration.getFieldValue(BINARY_ENCODING);
        inputCharset = configuration.getFieldValue(INPUT_CHARSET);
        outputCharset = configuration.getFieldValue(OUTPUT_CHARSET);
        saltQuery = configuration.getFieldValue(SALT_QUERY);
        userQuery = configuration.getFieldValue(USER_QUERY);
        updateStatement = configuration.getFieldValue(UPDATE_STATEMENT);
        // Integer.valueOf throws NumberFormatException on text that is not a plain integer, such
        // as " 5" or "five". It does so before the three bad-attempt fields below are assigned.
        // The IntegerValidator on this field in getPluginDescriptor is what keeps saved values
        // parseable; for example "5" yields 5.
        numberOfAttemptsAllowed = Integer.valueOf(configuration.getFieldValue(FIELD_NUMBER_OF_ATTEMPTS));
        badAttemptsQuery = configuration.getFieldValue(BAD_ATTEMPTS_QUERY);
        updateBadAttemptsStatement = configuration.getFieldValue(UPDATE_BAD_ATTEMPTS_STATEMENT);
        resetBadAttemptsStatement = configuration.getFieldValue(RESET_BAD_ATTEMPTS_STATEMENT);
    }

    /**
     * Builds a plugin descriptor that describes this validator, and contains basic GUI descriptor needed to configure
     * the validator.
     *
     * @param scv the SQL credential validator
     * @return the plugin descriptor
     */
    public PluginDescriptor getPluginDescriptor(SQLPasswordCredentialValidator scv)
    {
        // A single RequiredFieldValidator instance is attached to every mandatory field below.
        RequiredFieldValidator rfv = new RequiredFieldValidator();

        // Begin building the user interface descriptor... Its composed of
        // fields, tables, row sets highlighted text, etc.
        GuiConfigDescriptor guiDescriptor = new GuiConfigDescriptor();
        // The same manifest-derived name serves as the GUI description here and as the plugin name
        // when the PluginDescriptor is built.
        guiDescriptor.setDescription(buildName());

        /*
         * Connectivity to the database.
         */
        FieldDescriptor jdbcDatastoreFieldDescriptor = new JdbcDatastoreFieldDescriptor(JDBC_DATASOURCE,
                JDBC_DATASOURCE_DESC);
        
        // The datasource is mandatory; every statement below runs against it.
        jdbcDatastoreFieldDescriptor.addValidator(rfv);
        guiDescriptor.addField(jdbcDatastoreFieldDescriptor);

        /*
         * SQL statement configuration.
         */
        RadioGroupFieldDescriptor rdStatementProcessingType = new RadioGroupFieldDescriptor( STATEMENT_PROCESSING_TYPE, STATEMENT_PROCESSING_TYPE_DESC,validStatementProcessingTypes);
        // "Regular" is preselected, so an admin who never touches this field gets plain SQL
        // statement processing.
        rdStatementProcessingType.setDefaultValue(validStatementProcessingTypes[0]);
        guiDescriptor.addField(rdStatementProcessingType);
        rdStatementProcessingType.addValidator(rfv);

        SelectFieldDescriptor sfdHashAlgorithm = new SelectFieldDescriptor(HASH_ALGORITHM, HASH_ALGORITHM_DESC, validHashAlgorithms);
        // With the default "None", passwords are compared without hashing, and per its description
        // the method and encoding settings are then ignored.
        sfdHashAlgorithm.setDefaultValue(validHashAlgorithms[0]);
        guiDescriptor.addField(sfdHashAlgorithm);
        sfdHashAlgorithm.addValidator(rfv);
        
        SelectFieldDescriptor sfdHashAlgorithmMethod = new SelectFieldDescriptor(HASH_ALGORITHM_METHOD,HASH_ALGORITHM_METHOD_DESC, validHashAlgorithmMethodOptions);
        sfdHashAlgorithmMethod.setDefaultValue(validHashAlgorithmMethodOptions[0]);
        guiDescriptor.addField(sfdHashAlgorithmMethod);
        sfdHashAlgorithmMethod.addValidator(rfv);
        
        SelectFieldDescriptor sfdBinaryEncoding = new SelectFieldDescriptor(BINARY_ENCODING,BINARY_ENCODING_DESC, validBinaryEncodings);
        sfdBinaryEncoding.setDefaultValue(validBinaryEncodings[0]);
        guiDescriptor.addField(sfdBinaryEncoding);
        sfdBinaryEncoding.addValidator(rfv);
        
        TextFieldDescriptor tfdInputCharset = new TextFieldDescriptor(INPUT_CHARSET, INPUT_CHARSET_DESC);
        // The default is the charset name "UTF-8". This field and the output charset are both
        // required, so neither can be saved empty.
        tfdInputCharset.setDefaultValue("UTF-8");
        guiDescriptor.addField(tfdInputCharset);
        tfdInputCharset.addValidator(rfv);
        
        TextFieldDescriptor tfdOutputCharset = new TextFieldDescriptor(OUTPUT_CHARSET, OUTPUT_CHARSET_DESC);
        tfdOutputCharset.setDefaultValue("UTF-8");
        guiDescriptor.addField(tfdOutputCharset);
        tfdOutputCharset.addValidator(rfv);
        
        // No required validator is attached, so this may be left blank; per its description, blank
        // means no salt.
        TextAreaFieldDescriptor tfdSaltQuery = new TextAreaFieldDescriptor(SALT_QUERY, SALT_QUERY_DESC, 5, 75);
        // The default binds the username as its only ? parameter.
        tfdSaltQuery.setDefaultValue("select salt from users where username = ?");
        guiDescriptor.addField(tfdSaltQuery);

        TextAreaFieldDescriptor tfdUserQuery = new TextAreaFieldDescriptor(USER_QUERY, USER_QUERY_DESC,5,75);
        // The user query is required. Its default returns a row only when both username and
        // password match the bound values.
        tfdUserQuery.setDefaultValue("select 1 from users where username = ? and password = ?");
        guiDescriptor.addField(tfdUserQuery);
        tfdUserQuery.addValidator(rfv);
        
        // This field is optional, so leaving it blank is how password updates are switched off.
        // Its bind order differs from the user query: new password, then username, then old
        // password.
        TextAreaFieldDescriptor tfdUpdateStatement = new TextAreaFieldDescriptor(UPDATE_STATEMENT, UPDATE_STATEMENT_DESC, 5, 75);
        tfdUpdateStatement.setDefaultValue("update users set password = ? where username = ? and password = ?");
        guiDescriptor.addField(tfdUpdateStatement);
        
        TextFieldDescriptor tfdNumberOfAttempts = new TextFieldDescriptor(FIELD_NUMBER_OF_ATTEMPTS, DESC_NUMBER_OF_ATTEMPTS);
        tfdNumberOfAttempts.setDefaultValue(OPTION_NUMBER_OF_ATTEMPTS);
        guiDescriptor.addField(tfdNumberOfAttempts);
        tfdNumberOfAttempts.addValidator(rfv);
        // Two validators apply here: the field must be present and must be an integer. Together
        // they guard the parse in configure.
        tfdNumberOfAttempts.addValidator(new IntegerValidator());
         
        // This query and the two statements after it carry no validators, so each may be left
        // blank to disable the bad-attempt feature.
        TextAreaFieldDescriptor tfdBadAttemptsQuery = new TextAreaFieldDescriptor(BAD_ATTEMPTS_QUERY, BAD_ATTEMPTS_QUERY_DESC, 5, 75);
        tfdBadAttemptsQuery.setDefaultValue("select badattempts from users where username = ?");
        guiDescriptor.addField(tfdBadAttemptsQuery);
        
        TextAreaFieldDescriptor tfdUpdateBadAttemptsStatement = new TextAreaFieldDescriptor(UPDATE_BAD_ATTEMPTS_STATEMENT,  UPDATE_BAD_ATTEMPTS_STATEMENT_DESC, 5, 75);
        // The default increments the stored counter in place for the username bound to its single
        // ?.
        tfdUpdateBadAttemptsStatement.setDefaultValue("update users set badattempts = `badattempts` + 1 where username = ?");
        guiDescriptor.addField(tfdUpdateBadAttemptsStatement);
        
        TextAreaFieldDescriptor tfdResetBadAttemptsStatement = new TextAreaFieldDescriptor(RESET_BAD_ATTEMPTS_STATEMENT,  RESET_BAD_ATTEMPTS_STATEMENT_DESC, 5, 75);
        // The default sets the counter back to 0 for the given username.
        tfdResetBadAttemptsStatement.setDefaultValue("update users set badattempts = 0 where username = ?");
        guiDescriptor.addField(tfdResetBadAttemptsStatement);

        // Binds the display name, the validator instance passed by the caller, and the GUI built
        // above into one descriptor.
        PluginDescriptor pluginDescriptor = new PluginDescriptor(buildName(), scv, guiDescriptor);

        // The contract is fixed at the single attribute "username". Because extended contracts are
        // turned off on the next lines, admins cannot add further attributes.
        HashSet<String> contract = new HashSet<String>();
        contract.add("username");
        pluginDescriptor.setAttributeContractSet(contract);
        pluginDescriptor.setSupportsExtendedContract(false);

        return pluginDescriptor;
    }

    /**
     * Constructs the name of the validator from the package's implementation title and version.
     *
     * @return the name of the validator.
     */
    private String buildName()
    {
        // The title and version come from the manifest of the package that contains
        // SQLPasswordCredentialValidator.
        Package p = SQLPasswordCredentialValidator.class.getPackage();
        String title = p.getImplementationTitle();
        String version = p.getImplementationVersion();
        // For example, title "SQL PCV" and version "1.0" give "SQL PCV 1.0". When the manifest
        // lacks these attributes both getters return null, and the concatenation yields "null
        // null".
        String name = title + " " + version;
        return name;
    }
}
