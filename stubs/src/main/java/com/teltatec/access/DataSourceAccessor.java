/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.access;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the JDBC datastore with the given id. Its address is a setting, the system properties
 * datastore.&lt;id&gt;.url, datastore.&lt;id&gt;.user and datastore.&lt;id&gt;.password (the example host loads
 * them from its settings file).
 */
public class DataSourceAccessor {
    public Connection getConnection(String id) throws SQLException {
        String url = System.getProperty("datastore." + id + ".url");
        if (url == null) {
            throw new SQLException("No datastore is set up with the id '" + id + "'.");
        }
        return DriverManager.getConnection(url, System.getProperty("datastore." + id + ".user"),
                System.getProperty("datastore." + id + ".password"));
    }
}
