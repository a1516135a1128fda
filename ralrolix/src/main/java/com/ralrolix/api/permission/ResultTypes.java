package com.ralrolix.api.permission;

public enum ResultTypes implements ResultType {
    SUCCESS,
    // The value was already stored; nothing changed.
    ALREADY_EXISTS,
    FAILURE
}
