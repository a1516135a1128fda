package com.ralrolix.permission.ui;

/**
 * The tabs of the flag menu: whose values a definition shows and edits.
 */
public enum TabType {
    PUBLIC,
    OWNER,
    ACCESSOR,
    CONTAINER,
    BUILDER,
    MANAGER,
    RESIDENT,
    ADVANCED
}
