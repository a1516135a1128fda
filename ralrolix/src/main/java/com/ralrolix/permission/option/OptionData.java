/*
 * Holds an option and the context set its value is kept under; GDOptions reads the option from
 * here to decide which options the enabled presets offer, and the set is stored as given.
 */
package com.ralrolix.permission.option;

import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.option.Option;

import java.util.Set;

/**
 * An option together with the contexts its value is stored under.
 */
public class OptionData {

    private final Option<?> option;
    private final Set<Context> contexts;

    public OptionData(Option<?> option, Set<Context> contexts) {
        this.option = option;
        this.contexts = contexts;
    }

    public Option<?> getOption() {
        return this.option;
    }

    public Set<Context> getContexts() {
        return this.contexts;
    }
}
