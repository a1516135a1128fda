package com.ralrolix.api.permission.option;

/**
 * A claim option: a typed value stored per holder and context set, with a default used where
 * none is stored.
 */
public interface Option<T> {

    String getName();

    /**
     * The key the value is stored under, "ralrolix.option.<name>".
     */
    String getPermission();

    Class<T> getAllowedType();

    T getDefaultValue();
}
