// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile), part of the host server that is not served here.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

/** plugin.yml: name, main, version and the permissions (default and children). */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try {
            map = new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + e.getMessage());
        }
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name and main");
        }
        // Name and main are taken as written here; Bukkit rejects names with characters other than
        // letters, digits, space, underscore, dot and hyphen, replaces spaces with underscores,
        // and refuses a main class in the org.bukkit package.
        name = map.get("name").toString();
        main = map.get("main").toString();
        // A missing version becomes the text "null" here, unlike Bukkit, which rejects the file.
        version = String.valueOf(map.get("version"));
        Object perms = map.get("permissions");
        if (perms instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) perms).entrySet()) {
                permissions.add(readPermission(entry.getKey().toString(), entry.getValue()));
            }
        }
    }

    private static Permission readPermission(String node, Object value) throws InvalidDescriptionException {
        Map<?, ?> data = value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
        PermissionDefault def = PermissionDefault.OP;
        if (data.get("default") != null) {
            def = PermissionDefault.getByName(data.get("default").toString());
            if (def == null) {
                throw new InvalidDescriptionException("Bad default for " + node + ": " + data.get("default"));
            }
        }
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object childData = data.get("children");
        if (childData instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) childData).entrySet()) {
                children.put(child.getKey().toString(), !Boolean.FALSE.equals(child.getValue()));
            }
        } else if (childData instanceof List) {
            for (Object child : (List<?>) childData) {
                children.put(child.toString(), true);
            }
        }
        return new Permission(node, def, children);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
