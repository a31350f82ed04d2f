// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.file.FileConfigurationOptions for this project's stubs.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationOptions;

/** Options of a {@link FileConfiguration}. */
public class FileConfigurationOptions extends ConfigurationOptions {

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }
}
