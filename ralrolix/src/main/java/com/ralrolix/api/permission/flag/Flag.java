package com.ralrolix.api.permission.flag;

/**
 * An action in a claim that can be allowed or denied.
 */
public interface Flag {

    String getName();

    /**
     * The key the value is stored under, "ralrolix.flag.<name>".
     */
    String getPermission();
}
