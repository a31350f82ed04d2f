// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.ConfigurationOptions for this project's stubs.
package org.bukkit.configuration;

/** Options of a {@link Configuration}. The path separator is always '.'. */
public class ConfigurationOptions {

    private boolean copyDefaults = false;

    protected ConfigurationOptions(Configuration configuration) {
    }

    /** Whether the defaults are copied into the configuration (shown by getKeys/getValues and saved). */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public char pathSeparator() {
        // This is fixed here; Bukkit lets callers change it.
        return '.';
    }
}
