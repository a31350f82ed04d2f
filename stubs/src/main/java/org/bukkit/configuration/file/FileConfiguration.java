// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.file.FileConfiguration for this project's stubs.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/** A configuration that can be saved to and loaded from text files (always UTF-8). */
public abstract class FileConfiguration extends MemoryConfiguration {

    public FileConfiguration() {
    }

    public FileConfiguration(Configuration defaults) {
        super(defaults);
    }

    /** Writes {@link #saveToString()} to the file as UTF-8, creating parent directories first. */
    public void save(File file) throws IOException {
        Objects.requireNonNull(file, "File cannot be null");
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        String data = saveToString();
        Files.writeString(file.toPath(), data, StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException {
        Objects.requireNonNull(file, "File cannot be null");
        save(new File(file));
    }

    public abstract String saveToString();

    /** Replaces the contents of this configuration with those of the UTF-8 file. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        Objects.requireNonNull(file, "File cannot be null");
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /** Reads the reader to its end (and closes it), then loads the text. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        Objects.requireNonNull(reader, "Reader cannot be null");
        StringBuilder builder = new StringBuilder();
        try (BufferedReader input = reader instanceof BufferedReader buffered ? buffered : new BufferedReader(reader)) {
            // Text is kept exactly as read, line endings included. Bukkit reads line by line and
            // ends every line with \n.
            char[] buffer = new char[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        }
        loadFromString(builder.toString());
    }

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    @Override
    public FileConfigurationOptions options() {
        if (options == null) {
            options = new FileConfigurationOptions(this);
        }
        return (FileConfigurationOptions) options;
    }
}
