package com.calbeto.pdk.renderer.processes.managers.decoder;

/**
 * Percent-decoding of URL parts.
 */
public interface IUrlDecoder {
    /** Decodes one URI component; '+' stays '+'. */
    String decodeComponent(String value);

    /** Decodes a query-string value; '+' becomes a space. */
    String decodeQueryString(String value);
}
