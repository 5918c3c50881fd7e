/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.common.util.xml;

import java.util.UUID;

public class XmlIDUtil {
    /** A fresh id that is a valid XML ID (it does not start with a digit). */
    public static String createID() {
        return "_" + UUID.randomUUID().toString().replace("-", "");
    }
}
