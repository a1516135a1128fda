package com.ralrolix.configuration;

import com.ralrolix.configuration.type.PresetData;
import com.ralrolix.lib.configurate.ConfigurateException;
import com.ralrolix.lib.configurate.hocon.HoconConfigurationLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * A preset file (presets/<name>.conf): groups of flag and option definitions for the flag and
 * option menus. Its names and descriptions come from presets/lang/<name>.conf.
 */
public class PresetConfig {

    // The presets shipped in the jar, copied to the data folder when missing.
    private static final String[] DEFAULT_PRESETS = {"minecraft"};

    private final String name;
    private final PresetData data;

    public PresetConfig(String name, Path path, PresetDescriptionConfig lang) throws ConfigurateException {
        this.name = name;
        this.data = new PresetData(name, HoconConfigurationLoader.builder()
                .path(path)
                .defaultOptions(options -> options.serializers(RalroLixConfig.SERIALIZERS))
                .build().load(), lang.getData());
    }

    public String getName() {
        return this.name;
    }

    public PresetData getData() {
        return this.data;
    }

    /**
     * Reads every preset in the folder, with its description file, into the two maps (keyed by
     * preset name). The shipped presets are copied there first where missing.
     */
    public static void loadPresets(Path folder, Map<String, PresetConfig> presets, Map<String, PresetDescriptionConfig> descriptions) {
        try {
            Files.createDirectories(folder.resolve("lang"));
            for (String preset : DEFAULT_PRESETS) {
                copyDefault("/presets/" + preset + ".conf", folder.resolve(preset + ".conf"));
                copyDefault("/presets/lang/" + preset + ".conf", folder.resolve("lang").resolve(preset + ".conf"));
            }
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.conf")) {
                for (Path file : files) {
                    final String fileName = file.getFileName().toString();
                    final String name = fileName.substring(0, fileName.length() - ".conf".length());
                    final PresetDescriptionConfig lang = new PresetDescriptionConfig(folder.resolve("lang").resolve(name + ".conf"));
                    descriptions.put(name, lang);
                    presets.put(name, new PresetConfig(name, file, lang));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not load the presets in " + folder, e);
        }
    }

    private static void copyDefault(String resource, Path target) throws IOException {
        if (Files.exists(target)) {
            return;
        }
        try (InputStream in = PresetConfig.class.getResourceAsStream(resource)) {
            Files.copy(in, target);
        }
    }
}
