/*
 * Loads one preset's description file with the HOCON loader and keeps its parsed contents, which
 * PresetConfig hands to the matching preset's data.
 */
package com.ralrolix.configuration;

import com.ralrolix.configuration.type.PresetDescriptionData;
import com.ralrolix.lib.configurate.ConfigurateException;
import com.ralrolix.lib.configurate.hocon.HoconConfigurationLoader;

import java.nio.file.Path;

/**
 * A preset's description file (presets/lang/<preset>.conf).
 */
public class PresetDescriptionConfig {

    private final PresetDescriptionData data;

    /**
     * A file that cannot be read or parsed throws ConfigurateException, and
     * PresetConfig.loadPresets passes it on as an IllegalStateException.
     */
    public PresetDescriptionConfig(Path path) throws ConfigurateException {
        this.data = new PresetDescriptionData(HoconConfigurationLoader.builder().path(path).build().load());
    }

    public PresetDescriptionData getData() {
        return this.data;
    }
}
