/*
 * Pairs a prefix with its URI; both come from the constructor, stay public and non-final, and are
 * not checked.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * The namespace (prefix and URI) of a set of custom data.
 */
public class NameSpace {
    public String prefix;
    public String uri;

    public NameSpace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }
}
