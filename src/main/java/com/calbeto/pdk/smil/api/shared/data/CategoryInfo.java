/*
 * A plain mutable holder for one category; the setters only assign the public fields and check
 * nothing, so any field may be null.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * One category of a clip: a name, with an optional label and scheme.
 */
public class CategoryInfo {
    public String name;
    public String label;
    public String scheme;

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
