/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package com.teltatec.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stored text is obfuscated as Base64 of its UTF-8 bytes. */
public class Obfuscator {
    public static String deobfuscate(String obfuscated) {
        return new String(Base64.getMimeDecoder().decode(obfuscated), StandardCharsets.UTF_8);
    }
}
