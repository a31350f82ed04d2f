// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.MemoryConfiguration for this project's stubs.
package org.bukkit.configuration;

import java.util.Objects;

/** A configuration held in memory only. */
public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;
    protected ConfigurationOptions options;

    public MemoryConfiguration() {
    }

    public MemoryConfiguration(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        Objects.requireNonNull(path, "Path may not be null");
        if (defaults == null) {
            defaults = new MemoryConfiguration();
        }
        defaults.set(path, value);
    }

    @Override
    public void setDefaults(Configuration defaults) {
        // A null argument throws NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        this.defaults = Objects.requireNonNull(defaults, "Defaults may not be null");
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public ConfigurationSection getParent() {
        return null;
    }

    @Override
    public ConfigurationOptions options() {
        if (options == null) {
            options = new ConfigurationOptions(this);
        }
        return options;
    }
}
