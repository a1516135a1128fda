package com.ralrolix.api.claim;

public enum ApplyTypes implements ApplyType {
    /**
     * The claim's current values are cleared before the snapshot's are written.
     */
    REPLACE
}
