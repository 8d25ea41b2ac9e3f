package com.pelrelio.sync;

import java.io.Serializable;

/**
 * A name kept in the preferences through SerialCodec.
 */
public class LocalizedName implements Serializable {
    public String name;

    /**
     * Returns the field as it is, null included.
     */
    public String getDisplayTitle() {
        return name;
    }
}
