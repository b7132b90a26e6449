/*
 * Holds one rating as a parser sets it; the setters assign without checks, and setSubRatings keeps
 * the given list reference, so later changes to that list show here.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.List;

/**
 * One rating of a clip, such as "TV-14" in scheme "urn:v-chip", with optional sub-ratings.
 */
public class Rating {
    public String scheme;
    public String rating;
    public List<String> subRatings;

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSubRatings(List<String> subRatings) {
        this.subRatings = subRatings;
    }
}
