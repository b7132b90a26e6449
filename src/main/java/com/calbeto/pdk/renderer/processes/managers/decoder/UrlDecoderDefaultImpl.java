/*
 * Both methods decode as UTF-8 through java.net.URLDecoder and differ only in how a literal plus
 * sign is treated.
 */
package com.calbeto.pdk.renderer.processes.managers.decoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.inject.Inject;

/**
 * UTF-8 percent-decoding. Malformed escapes such as "%zz" throw IllegalArgumentException.
 */
public class UrlDecoderDefaultImpl implements IUrlDecoder {

    @Inject
    public UrlDecoderDefaultImpl() {
    }

    @Override
    public String decodeComponent(String value) {
        // URLDecoder turns a plus sign into a space, so it is escaped to %2B first: "a+b%20c"
        // decodes to "a+b c".
        return decode(value.replace("+", "%2B"));
    }

    @Override
    public String decodeQueryString(String value) {
        return decode(value);
    }

    private String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
