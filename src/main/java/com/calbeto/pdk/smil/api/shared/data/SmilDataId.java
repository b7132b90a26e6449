/*
 * Wraps one string; the no-argument form uses a random UUID. equals is not overridden, so
 * instances compare by identity, not by text.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.UUID;

/**
 * An id for clips. A new instance holds a unique id; one made from a string gives that string
 * back from toString().
 */
public class SmilDataId {
    private final String id;

    public SmilDataId() {
        this(UUID.randomUUID().toString());
    }

    public SmilDataId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
