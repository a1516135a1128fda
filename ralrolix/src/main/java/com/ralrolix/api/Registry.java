package com.ralrolix.api;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Hands out new builders for the API's builder interfaces. The plug-in registers the
 * implementations when it starts.
 */
public class Registry {

    private final Map<Class<?>, Supplier<?>> builders = new HashMap<>();

    public <T> void registerBuilderSupplier(Class<T> type, Supplier<? extends T> supplier) {
        this.builders.put(type, supplier);
    }

    public <T> T createBuilder(Class<T> type) {
        final Supplier<?> supplier = this.builders.get(type);
        if (supplier == null) {
            throw new IllegalArgumentException("No builder registered for " + type.getName());
        }
        return type.cast(supplier.get());
    }
}
