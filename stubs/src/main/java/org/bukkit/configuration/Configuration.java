// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.Configuration for this project's stubs.
package org.bukkit.configuration;

/** The root section of a configuration, with an optional defaults configuration. */
public interface Configuration extends ConfigurationSection {

    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
