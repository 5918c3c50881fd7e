/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.conf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The saved values of one plug-in instance, by field name. */
public class Configuration {
    private final String id;
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    public Configuration(String id, List<Field> fields) {
        this.id = id;
        for (Field field : fields) {
            this.fields.put(field.getName(), field);
        }
    }

    public String getId() {
        return id;
    }

    /** The value as entered; for a hashed field, its plain text. */
    public String getFieldValue(String name) {
        Field field = fields.get(name);
        if (field instanceof HashedField) {
            return ((HashedField) field).getPlainTextValue();
        }
        return field == null ? null : field.getValue();
    }

    public boolean getBooleanFieldValue(String name) {
        return Boolean.parseBoolean(getFieldValue(name));
    }
}
