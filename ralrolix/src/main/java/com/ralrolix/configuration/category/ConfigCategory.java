package com.ralrolix.configuration.category;

/**
 * Base type of the config sections.
 */
public abstract class ConfigCategory {
}
