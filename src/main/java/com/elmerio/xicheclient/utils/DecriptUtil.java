package com.elmerio.xicheclient.utils;

import java.security.MessageDigest;

/**
 * Hash for request signatures.
 */
public final class DecriptUtil {
    /** SHA-1 of the UTF-8 bytes as 40 lowercase hex digits. */
    public static String SHA_1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
