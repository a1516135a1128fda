package com.ralrolix.api.permission;

/**
 * The outcome of a permission or option write.
 */
public interface ResultType {
}
