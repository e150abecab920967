/*
 * Reads a stream or file fully into one UTF-8 string and closes resources while ignoring close
 * errors; read opens the file, hands it to readString and always closes it afterwards.
 */
package com.zenletia.sdk.base.logging;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {

    public StreamUtil() {
    }

    /**
     * Reads the whole stream as UTF-8; the stream is left open.
     */
    public String readString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Bytes are decoded only once every read is done, so a multi-byte UTF-8 character split
        // across two 4096-byte reads still decodes whole.
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public String read(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            return readString(is);
        } finally {
            closeQuietly(is);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
