/*
 * Builds the admin GUI descriptor for the adapter and holds one nested descriptor class per
 * setting. Each nested class has a private constructor that fixes the field's internal name,
 * description, label, validator and default. makeAdapterConfigurationGuiDescription adds the six
 * shared static instances. Each class's static getFieldValue reads the saved value back from a
 * Configuration using the same internal name its constructor passed to super, so the two strings
 * must stay in step.
 */
package com.teltatec.clientservices.product.integrationkit.okay.configuration;

import com.teltatec.clientservices.product.integrationkit.okay.validator.RequiredFieldLabelValidator;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;

public class OkayAdapterConfiguration {

    /**
     * Created once when the class loads and reused on every call, since the nested constructors
     * are private and only this class can build them.
     */
    private static final TenantIdField TENANT_ID_FIELD = new TenantIdField();
    private static final ClientSecretField CLIENT_SECRET_FIELD = new ClientSecretField();
    private static final ApiHostnameField API_HOSTNAME_FIELD = new ApiHostnameField();
    private static final FailModeField FAIL_MODE_FIELD = new FailModeField();
    private static final AuthTypeField AUTH_TYPE_FIELD = new AuthTypeField();
    private static final TemplateField TEMPLATE_FIELD = new TemplateField();

    public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescription() {
        AdapterConfigurationGuiDescriptor adapterConf = new AdapterConfigurationGuiDescriptor();
        adapterConf.setDescription(
                "The Okay Security IdP Adapter works with Okay app to provide multi-factor authentication.");
        // The order of these addField calls sets the order of fields in the returned descriptor.
        adapterConf.addField(TENANT_ID_FIELD);
        adapterConf.addField(CLIENT_SECRET_FIELD);
        adapterConf.addField(API_HOSTNAME_FIELD);
        adapterConf.addField(FAIL_MODE_FIELD);
        adapterConf.addField(AUTH_TYPE_FIELD);
        adapterConf.addField(TEMPLATE_FIELD);

        return adapterConf;
    }

    public static class TemplateField extends TextFieldDescriptor {

        private TemplateField() {
            // The first argument is the stored key that getFieldValue reads; the label shown to
            // the admin is set separately below.
            super("HTML Form Template Name",
                    "HTML template (in <pf_home>/server/default/conf/template) to render for form submission. The default value is attribute.form.template.html.");
            // On an empty value the validator uses this label in its message, for example
            // 'Template Name' is required.
            addValidator(new RequiredFieldLabelValidator("Template Name"));
            setLabel("Template Name");
            setDefaultValue("attribute.form.template.html");
        }

        /**
         * Returns the raw saved value; the default above applies only in the form, not here.
         */
        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("HTML Form Template Name");
        }

    }

    public static class TenantIdField extends TextFieldDescriptor {

        private TenantIdField() {
            super("Okay Tenant Id",
                    "Your Okay tenant identifier");
            addValidator(new RequiredFieldLabelValidator("Tenant ID"));
            setLabel("Tenant ID");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Okay Tenant Id");
        }

    }

    public static class ClientSecretField extends TextFieldDescriptor {

        private ClientSecretField() {
            // The third argument marks the field as encrypted. For a blank value the validator
            // then falls back to a HashedField's plain-text value before rejecting it.
            super("Okay secret", "Your Okay secret", true);
            addValidator(new RequiredFieldLabelValidator("Client Secret"));
            setLabel("Client Secret");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Okay secret");
        }

    }

    public static class AuthTypeField extends TextFieldDescriptor {

        private AuthTypeField() {
            super("Okay AUTH type",
                    "Your Okay authentication type");
            addValidator(new RequiredFieldLabelValidator("Auth Type"));
            setLabel("Auth Type");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Okay AUTH type");
        }

    }

    public static class ApiHostnameField extends TextFieldDescriptor {

        private ApiHostnameField() {
            super("Okay Host URL", "Your Okay host endpoint");
            addValidator(new RequiredFieldLabelValidator("API Hostname"));
            setLabel("API Hostname");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Okay Host URL");
        }

    }

    public static class FailModeField extends RadioGroupFieldDescriptor {

        /**
         * The radio group offers only these two choices.
         */
        private final static String[] OPTION_VALUES = { "secure", "safe" };

        private FailModeField() {
            super("Failmode",
                    "Either 'secure' or 'safe'. This field applies in the event that Okay's service cannot be contacted. If set to 'secure' all users' authentication attempts will be rejected. This is the default. If set to 'safe' users' authentication attempts will be permitted if primary authentication succeeds.",
                    OPTION_VALUES);
            setLabel("Failure Mode");
            // Preselected so a new configuration starts in secure mode.
            setDefaultValue("secure");
        }

        public static String getFieldValue(Configuration configuration) {

            // An empty stored value becomes secure, so "" returns secure. A null value is returned
            // as null, and any other value passes through unchanged, even one outside
            // OPTION_VALUES.
            String failMode = configuration.getFieldValue("Failmode");

            // if failMode is empty, override to secure
            if (failMode != null && failMode.equals("")) {
                failMode = "secure";
            }

            return failMode;
        }

    }
}
