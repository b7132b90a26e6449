/*
 * Reads the whole response into memory in 4 KB chunks, then decodes the collected bytes once as
 * UTF-8, so a multi-byte character split across two chunks still decodes correctly.
 */
package com.calbeto.service.json.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the body of a URL as UTF-8 text, blocking.
 */
public class JSONLoader {

    public String loadJSON(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }
    }
}
