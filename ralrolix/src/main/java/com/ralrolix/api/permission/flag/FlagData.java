package com.ralrolix.api.permission.flag;

import com.ralrolix.api.permission.Context;

import java.util.Set;

/**
 * A flag together with the contexts it is set under, for example a target block.
 */
public interface FlagData {

    Flag getFlag();

    Set<Context> getContexts();
}
