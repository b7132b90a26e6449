package com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter;

import android.text.Html;

import java.text.DecimalFormat;

public class DecimalFormatterAndroid implements IFormatter {

    /*
     * Strip out decimal value from passed in string
     */
    public String removeDecimalFormat(String inStr) {
        // Throws NumberFormatException for text that is not a number, such as "abc".
        double outVal = Double.parseDouble(inStr);
        // No fraction digits, with half-even rounding: "12.5" gives "12", "13.5" gives "14",
        // "12.7" gives "13".
        DecimalFormat df = new DecimalFormat("###");
        return df.format(outVal);
    }

    /*
     * Translate & and the like into original characters
     */
    public String decodeXml(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }

        // The input is parsed as HTML, so tags are dropped as well as entities decoded.
        return Html.fromHtml(s).toString();
    }
}
