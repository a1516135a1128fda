/*
 * Reports a permission write's success, its ResultTypes outcome and an optional message.
 */
package com.ralrolix.api.permission;

import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.Optional;

public interface PermissionResult {

    boolean successful();

    ResultType getResultType();

    Optional<Component> getMessage();
}
