/*
 * Contract for rounding numeric strings to integers and decoding markup entities.
 */
package com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter;

public interface IFormatter {
    String removeDecimalFormat(String inStr);

    String decodeXml(String s);
}
