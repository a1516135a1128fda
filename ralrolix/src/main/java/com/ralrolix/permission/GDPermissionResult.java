package com.ralrolix.permission;

import com.ralrolix.api.permission.PermissionResult;
import com.ralrolix.api.permission.ResultType;
import com.ralrolix.api.permission.ResultTypes;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.Optional;

/**
 * The outcome of a write; it carries no message of its own, so callers show their default text.
 */
public class GDPermissionResult implements PermissionResult {

    private final ResultType resultType;

    public GDPermissionResult(ResultType resultType) {
        this.resultType = resultType;
    }

    @Override
    public boolean successful() {
        return this.resultType == ResultTypes.SUCCESS;
    }

    @Override
    public ResultType getResultType() {
        return this.resultType;
    }

    @Override
    public Optional<Component> getMessage() {
        return Optional.empty();
    }
}
