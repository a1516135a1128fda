/*
 * Reads and writes a Set<Context> as one comma-separated string of key=value pairs.
 */
package com.ralrolix.configuration.serializer;

import com.ralrolix.api.permission.Context;
import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;
import com.ralrolix.lib.configurate.serialize.TypeSerializer;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stores a context set as one line, "key=value,key=value" (sorted), so that it can be a map key.
 * The empty set is the empty line.
 */
public class ContextSetSerializer implements TypeSerializer<Set<Context>> {

    @Override
    public Set<Context> deserialize(Type type, ConfigurationNode node) throws SerializationException {
        final Set<Context> contexts = new HashSet<>();
        // A missing or empty value splits into a single empty part, which is skipped, giving an
        // empty set. Stray commas, as in "a=b,,c=d", are skipped the same way.
        for (String part : node.getString("").split(",")) {
            if (part.isEmpty()) {
                continue;
            }
            final int split = part.indexOf('=');
            // split <= 0 rejects a part without '=' and a part with an empty key, such as "=x".
            if (split <= 0) {
                throw new SerializationException(node, type, "Expected key=value but got '" + part + "'");
            }
            contexts.add(new Context(part.substring(0, split), part.substring(split + 1)));
        }
        return contexts;
    }

    @Override
    public void serialize(Type type, Set<Context> contexts, ConfigurationNode node) throws SerializationException {
        // Sorting the string forms makes the output independent of the HashSet's iteration order,
        // so equal sets always write the same line.
        node.set(contexts == null ? null : contexts.stream().map(Context::toString).sorted().collect(Collectors.joining(",")));
    }
}
