// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.file.YamlConfiguration for this project's stubs.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A {@link FileConfiguration} stored as YAML (block style, 2-space indent), backed by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());

    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setAllowUnicode(true);
        dumperOptions.setWidth(4096);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        this.yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions,
                loaderOptions);
    }

    @Override
    public String saveToString() {
        Map<String, Object> tree = toPlainMap(this);
        if (tree.isEmpty()) {
            return "";
        }
        return yaml.dump(tree);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Objects.requireNonNull(contents, "Contents cannot be null");
        Object input;
        try {
            input = yaml.load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) input).entrySet()) {
                // set() turns nested maps into sections and skips null values.
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** Loads the file; a missing, unreadable or invalid file gives an empty configuration and a logged error. */
    public static YamlConfiguration loadConfiguration(File file) {
        Objects.requireNonNull(file, "File cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ex) {
            // A missing file is logged at SEVERE here, whereas Bukkit's loadConfiguration(File)
            // catches FileNotFoundException without logging and does not catch RuntimeException at
            // all.
            LOGGER.log(Level.SEVERE, "Cannot load " + file + ": " + ex.getMessage());
        } catch (IOException | InvalidConfigurationException | RuntimeException ex) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    /** Loads from the reader (closing it); an unreadable or invalid stream gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        Objects.requireNonNull(reader, "Stream cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException | RuntimeException ex) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    // ------------------------------------------------------------------ tree -> plain YAML objects

    private static Map<String, Object> toPlainMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        // getValues(false) merges in the defaults when options().copyDefaults() is on.
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            result.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return result;
    }

    /**
     * Anything that is not a section, map, iterable, array or enum becomes its String.valueOf
     * text, though a Date is kept as is. So a ConfigurationSerializable such as an ItemStack is
     * saved as a plain string, where Bukkit's representer writes a map with a "==" type key. The
     * SafeConstructor built in the constructor also never turns such maps back into objects on
     * load.
     */
    private static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        if (value instanceof ConfigurationSection section) {
            return toPlainMap(section);
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Iterable<?> iterable) {
            List<Object> result = new ArrayList<>();
            for (Object item : iterable) {
                result.add(toPlain(item));
            }
            return result;
        }
        if (value instanceof Object[] array) {
            List<Object> result = new ArrayList<>();
            for (Object item : array) {
                result.add(toPlain(item));
            }
            return result;
        }
        if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        // Dates, UUIDs, characters and other objects are written as their string form.
        return value instanceof java.util.Date ? value : String.valueOf(value);
    }
}
