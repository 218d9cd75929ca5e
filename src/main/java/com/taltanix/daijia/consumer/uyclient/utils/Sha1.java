/*
 * Hashes the bytes with SHA-1 and writes each of the 20 digest bytes as two upper-case hex digits,
 * giving a 40-character string.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

    /** SHA-1 of the bytes as upper-case hex. */
    public String getDigestOfString(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                // Masking with 0xff turns a byte such as -1 into 255, which prints as FF.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
