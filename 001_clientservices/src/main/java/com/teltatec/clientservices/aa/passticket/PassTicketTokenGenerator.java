/*
 * Turns a token request into a PassTicket security token. The generator hands configuration and
 * its descriptor to one PassTicketTokenGeneratorConfiguration, which must be configured before
 * generateToken runs so that the application, key, validation URL and validation flag are set.
 * generateToken reads the subject and session attributes, may check the session with an HTTP GET
 * to the validation URL, then has PassTicketGenerator compute the ticket and wraps it in a
 * BinarySecurityToken. Failures from either step surface as TokenProcessingException.
 */
package com.teltatec.clientservices.aa.passticket;

import com.teltatec.clientservices.passticket.PassTicketGenerationException;
import com.teltatec.clientservices.passticket.PassTicketGenerator;
import com.teltatec.common.util.xml.XmlIDUtil;
import com.teltatec.sdk.PluginDescriptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.wstrust.model.BinarySecurityToken;
import org.sourceid.wstrust.model.SecurityToken;
import org.sourceid.wstrust.plugin.TokenProcessingException;
import org.sourceid.wstrust.plugin.generate.TokenContext;
import org.sourceid.wstrust.plugin.generate.TokenGenerator;

public class PassTicketTokenGenerator implements TokenGenerator {
    /**
     * Attribute keys looked up in generateToken; the configuration also lists both as the plugin's
     * contract, so renaming one changes both the lookup and the contract.
     */
    public static final String ATTR_NAME_SUBJECT = "subject";
    public static final String ATTR_NAME_SMSSESSION = "SMSESSION";

    /**
     * Holds the same literal the configuration registers as the plugin's token type.
     */
    private static final String TOKEN_TYPE = "urn:passticket";

    /**
     * Shared by configure, getPluginDescriptor and both token steps; its values keep their
     * defaults until configure has run.
     */
    private PassTicketTokenGeneratorConfiguration config = new PassTicketTokenGeneratorConfiguration();

    private static final Log log = LogFactory.getLog(PassTicketTokenGenerator.class);

    public void configure(Configuration conf) {
        config.configure(conf);
    }

    public PluginDescriptor getPluginDescriptor() {
        return config.getPluginDescriptor(this);
    }
    
    public SecurityToken generateToken(TokenContext attributeContext) throws TokenProcessingException {
        log.debug("=== START " + PassTicketTokenGeneratorConfiguration.NAME + ".generateToken(...) ===");
        // Precondition: both attributes are present in the subject attributes, since getValue is
        // called on each entry directly.
        String user = attributeContext.getSubjectAttributes().get(ATTR_NAME_SUBJECT).getValue();
        String session = attributeContext.getSubjectAttributes().get(ATTR_NAME_SMSSESSION).getValue();  
        
        log.info("Generating PassTicket. Application: " + config.getApplication() + ", User: " + user);
        // Logs whether the session is present rather than its value.
        log.debug("SMSESSION present: " + (session != null));
        
        boolean validSession = true;
        // With validation switched off, the ticket is generated for the user without any check of
        // the session.
        if(config.validateSMSession()) {
            validSession = validateSMSession(session);
        }
        
        BinarySecurityToken binarySecurityToken = null;
        if(validSession) {
            // validateSMSession returns true or throws, so reaching this point with validation on
            // means the check passed.
            binarySecurityToken = generatePassTicket(user);
        }
                       
        log.debug("=== END " + PassTicketTokenGeneratorConfiguration.NAME + ".generateToken(...) ===");

        return binarySecurityToken;
    }
    
    private BinarySecurityToken generatePassTicket(String user) throws TokenProcessingException {
        // A fresh XML ID names each token, and the ticket string becomes its encoded data.
        BinarySecurityToken binarySecurityToken = new BinarySecurityToken(XmlIDUtil.createID(), TOKEN_TYPE);
        
        try
        {
            String passTicket = PassTicketGenerator.generate(user, config.getApplication(), config.getPrivateKey());
            binarySecurityToken.setEncodedData(passTicket);
        }
        catch(PassTicketGenerationException e)
        {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new TokenProcessingException(e.getMessage());
        }
        
        return binarySecurityToken;
    }
    
    private boolean validateSMSession(String session) throws TokenProcessingException {
        boolean isValid = false;
        DataOutputStream outputStream = null;
        BufferedReader in = null;

        try {
            // The session's default-charset bytes are Base64 encoded and then URL encoded, because
            // Base64 output can contain '+', '/' and '=' that would otherwise be misread in the
            // URL.
            String encodedSession = URLEncoder.encode(new String(Base64.encodeBase64(session.getBytes())), "UTF-8");
            String url = config.getValidationURL() + "/token/" + encodedSession + "&token_type=SMSESSION";
            // Logs the URL without the encoded session.
            log.info("Sending GET request to URL: " + config.getValidationURL() + "/token/");

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // add request header
            con.setRequestMethod("GET");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            // getResponseCode sends the request; for statuses of 400 and above getInputStream
            // below throws IOException, so those failures leave through the catch with that
            // exception's message rather than through the status check.
            int responseCode = con.getResponseCode();
            log.debug("Response Code: " + responseCode);


            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            
            IOUtils.closeQuietly(in);

            log.debug("JSON Response: " + response.toString());
            
            // Any other status besides 200 fails with the code and the body read above.
            if(responseCode != 200) {
                throw new TokenProcessingException("HTTP Response " + responseCode + ": " + response);
            }
        } catch (IOException e) {
            throw new TokenProcessingException(e.getMessage());
        } 
        finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(in);
        }
        
        // Reached only when nothing was thrown, so the method returns true or throws.
        isValid = true;
        log.debug("isValid: " + isValid);
        
        return isValid;
    }
}
