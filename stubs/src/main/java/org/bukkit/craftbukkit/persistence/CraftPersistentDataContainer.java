// Stand-in server: custom data of an item, primitive values under namespaced keys.
package org.bukkit.craftbukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class CraftPersistentDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        if (value == null) {
            throw new IllegalArgumentException("Value for " + key + " must not be null");
        }
        values.put(key, type.toPrimitive(value));
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object primitive = values.get(key);
        if (primitive == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(primitive)) {
            throw new IllegalArgumentException(key + " holds a " + primitive.getClass().getSimpleName() + ", not a "
                    + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(primitive));
    }

    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftPersistentDataContainer && ((CraftPersistentDataContainer) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
