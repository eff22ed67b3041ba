package com.jalsatro.jalsatro_android.global.message;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image file helpers for uploads.
 */
public class BitmapUtils {

    /**
     * The bytes of the image file at imagePath. A read failure is thrown unchecked, so it ends
     * the sending stream with an error.
     */
    public static byte[] getData(String imagePath) {
        try (InputStream in = new FileInputStream(imagePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
