/*
 * Pairs a flag with the context set its value is read and written under; both are stored as given
 * and returned unchanged, so every caller shares the same set object.
 */
package com.ralrolix.permission.flag;

import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.flag.Flag;
import com.ralrolix.api.permission.flag.FlagData;

import java.util.Set;

public class GDFlagData implements FlagData {

    private final Flag flag;
    private final Set<Context> contexts;

    public GDFlagData(Flag flag, Set<Context> contexts) {
        this.flag = flag;
        this.contexts = contexts;
    }

    @Override
    public Flag getFlag() {
        return this.flag;
    }

    @Override
    public Set<Context> getContexts() {
        return this.contexts;
    }
}
