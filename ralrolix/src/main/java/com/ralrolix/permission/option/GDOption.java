/*
 * Describes an option by its name, the type its value must have and the default value it reports.
 * Its permission node is the name prefixed with ralrolix.option., so an option named raid becomes
 * ralrolix.option.raid.
 */
package com.ralrolix.permission.option;

import com.ralrolix.api.permission.option.Option;

public class GDOption<T> implements Option<T> {

    private final String name;
    private final Class<T> allowedType;
    private final T defaultValue;

    public GDOption(String name, Class<T> allowedType, T defaultValue) {
        this.name = name;
        this.allowedType = allowedType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPermission() {
        return "ralrolix.option." + this.name;
    }

    @Override
    public Class<T> getAllowedType() {
        return this.allowedType;
    }

    @Override
    public T getDefaultValue() {
        return this.defaultValue;
    }
}
