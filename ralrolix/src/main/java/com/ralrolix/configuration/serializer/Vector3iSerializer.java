/*
 * Reads and writes a Vector3i as a single comma-separated string of three integers.
 */
package com.ralrolix.configuration.serializer;

import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;
import com.ralrolix.lib.configurate.serialize.TypeSerializer;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;

import java.lang.reflect.Type;

/**
 * Stores a block position as "x,y,z".
 */
public class Vector3iSerializer implements TypeSerializer<Vector3i> {

    @Override
    public Vector3i deserialize(Type type, ConfigurationNode node) throws SerializationException {
        final String[] parts = node.getString("").split(",");
        // Exactly three parts are needed, so "1,2" or an empty value is rejected. A trailing
        // comma, as in "1,2,3,", still passes because split drops trailing empty strings.
        if (parts.length != 3) {
            throw new SerializationException(node, type, "Expected x,y,z but got '" + node.getString() + "'");
        }
        try {
            // trim allows spaces around the numbers; for example, " 10, 64 ,-5" parses to (10, 64,
            // -5).
            return new Vector3i(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException e) {
            // A non-numeric part is rethrown as SerializationException, so the loader reports it
            // like any other mapping error.
            throw new SerializationException(node, type, e);
        }
    }

    @Override
    public void serialize(Type type, Vector3i pos, ConfigurationNode node) throws SerializationException {
        node.set(pos == null ? null : pos.getX() + "," + pos.getY() + "," + pos.getZ());
    }
}
