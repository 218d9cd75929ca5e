/*
 * Drains a stream in 4 KB chunks into memory and decodes it as UTF-8; the finally block closes the
 * stream even when reading or decoding throws.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /** Reads the whole stream as a UTF-8 string and closes it. */
    public static String readInputStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
