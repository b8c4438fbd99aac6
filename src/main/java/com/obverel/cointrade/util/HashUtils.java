/*
 * Turns text into its MD5 digest, written as 32 lowercase hex characters.
 */
package com.obverel.cointrade.util;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * 小写十六进制的MD5(UTF-8)
     */
    public static String hash(String text) {
        StringBuilder builder = new StringBuilder();
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            for (byte b : bytes) {
                // & 0xff maps a negative byte into 0..255 and %02x pads it, so byte -1 gives ff
                // and byte 5 gives 05.
                builder.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
