// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.MemorySection for this project's stubs.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A configuration section kept in memory: an insertion-ordered map whose values are scalars, lists
 * or nested sections. Paths are dotted ("a.b.c") and relative to this section.
 */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /** Creates the root section; only a {@link Configuration} may call this. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.root = (Configuration) this;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    /** Creates a child section named {@code path} under {@code parent}. */
    protected MemorySection(ConfigurationSection parent, String path) {
        Objects.requireNonNull(parent, "Parent cannot be null");
        Objects.requireNonNull(path, "Path cannot be null");
        this.parent = parent;
        this.path = path;
        this.root = Objects.requireNonNull(parent.getRoot(), "Path cannot be orphaned");
        String parentPath = parent.getCurrentPath();
        this.fullPath = (parentPath == null || parentPath.isEmpty()) ? path : parentPath + separator() + path;
    }

    // ------------------------------------------------------------------ keys and values

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) {
                result.addAll(defaults.getKeys(deep));
            }
        }
        collectKeys(result, this, "", deep);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) {
                result.putAll(defaults.getValues(deep));
            }
        }
        collectValues(result, this, "", deep);
        return result;
    }

    private void collectKeys(Set<String> out, ConfigurationSection section, String prefix, boolean deep) {
        if (section instanceof MemorySection memory) {
            for (Map.Entry<String, Object> entry : memory.map.entrySet()) {
                String key = prefix.isEmpty() ? entry.getKey() : prefix + separator() + entry.getKey();
                out.add(key);
                if (deep && entry.getValue() instanceof ConfigurationSection child) {
                    collectKeys(out, child, key, true);
                }
            }
        } else {
            for (String key : section.getKeys(deep)) {
                out.add(prefix.isEmpty() ? key : prefix + separator() + key);
            }
        }
    }

    private void collectValues(Map<String, Object> out, ConfigurationSection section, String prefix, boolean deep) {
        if (section instanceof MemorySection memory) {
            for (Map.Entry<String, Object> entry : memory.map.entrySet()) {
                String key = prefix.isEmpty() ? entry.getKey() : prefix + separator() + entry.getKey();
                out.put(key, entry.getValue());
                if (deep && entry.getValue() instanceof ConfigurationSection child) {
                    collectValues(out, child, key, true);
                }
            }
        } else {
            for (Map.Entry<String, Object> entry : section.getValues(deep).entrySet()) {
                out.put(prefix.isEmpty() ? entry.getKey() : prefix + separator() + entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        // This ignores copyDefaults, whereas Bukkit's isSet counts default values when the root
        // copies defaults.
        return get(path, null) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    // ------------------------------------------------------------------ get / set

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        // A null path throws NullPointerException here and in the other path methods, where Bukkit
        // throws IllegalArgumentException.
        Objects.requireNonNull(path, "Path cannot be null");
        if (path.isEmpty()) {
            return this;
        }
        char sep = separator();
        ConfigurationSection section = this;
        int start = 0;
        int end;
        while ((end = path.indexOf(sep, start)) != -1) {
            String node = path.substring(start, end);
            if (section instanceof MemorySection memory) {
                Object child = memory.map.get(node);
                if (!(child instanceof ConfigurationSection)) {
                    return def;
                }
                section = (ConfigurationSection) child;
            } else {
                // A foreign section implementation: let it resolve the rest of the path.
                return section.get(path.substring(start), def);
            }
            start = end + 1;
        }
        String key = path.substring(start);
        if (section instanceof MemorySection memory) {
            Object value = memory.map.get(key);
            return value == null ? def : value;
        }
        return section.get(key, def);
    }

    @Override
    public void set(String path, Object value) {
        Objects.requireNonNull(path, "Path cannot be null");
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot set to an empty path");
        }
        char sep = separator();
        ConfigurationSection section = this;
        int start = 0;
        int end;
        while ((end = path.indexOf(sep, start)) != -1) {
            String node = path.substring(start, end);
            if (!(section instanceof MemorySection memory)) {
                section.set(path.substring(start), value);
                return;
            }
            Object child = memory.map.get(node);
            if (child instanceof ConfigurationSection childSection) {
                section = childSection;
            } else if (value == null) {
                return; // nothing to remove
            } else {
                MemorySection created = new MemorySection(memory, node);
                memory.map.put(node, created);
                section = created;
            }
            start = end + 1;
        }
        String key = path.substring(start);
        if (!(section instanceof MemorySection memory)) {
            section.set(key, value);
            return;
        }
        if (value == null) {
            memory.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection created = new MemorySection(memory, key);
            memory.map.put(key, created);
            copyInto(created, values);
        } else if (value instanceof ConfigurationSection other && other != section) {
            MemorySection created = new MemorySection(memory, key);
            memory.map.put(key, created);
            copyInto(created, other.getValues(false));
        } else {
            memory.map.put(key, value);
        }
    }

    /** Copies a map into {@code target}; keys are paths, nested maps and sections become sections. */
    static void copyInto(ConfigurationSection target, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> nested) {
                copyInto(target.createSection(key), nested);
            } else if (value instanceof ConfigurationSection nested) {
                copyInto(target.createSection(key), nested.getValues(false));
            } else {
                target.set(key, value);
            }
        }
    }

    // ------------------------------------------------------------------ typed getters

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, isScalar(def) ? String.valueOf(def) : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        // Only a String, Number, Boolean or Character becomes text here; Bukkit returns the
        // toString of any non-null value, so a list gives def here but text there.
        return isScalar(value) ? String.valueOf(value) : def;
    }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean b ? b : false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean b ? b : def;
    }

    @Override
    public long getLong(String path) {
        Object def = getDefault(path);
        return getLong(path, def instanceof Number n ? n.longValue() : 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number n ? n.doubleValue() : 0.0D);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        Object def = getDefault(path);
        Object value = get(path, def);
        if (value instanceof List<?> list) {
            return list;
        }
        return def instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object item : list) {
            if (isScalar(item)) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object item : list) {
            if (item instanceof Integer i) {
                result.add(i);
            } else if (item instanceof Number n) {
                result.add(n.intValue());
            } else if (item instanceof Character c) {
                result.add((int) c.charValue());
            } else if (item instanceof String s) {
                try {
                    // The text is trimmed before parsing, so " 5" gives 5 here, while Bukkit
                    // parses it untrimmed and skips it.
                    result.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException ignored) {
                    // skipped, as in Bukkit
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ sections

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        // Bukkit, when only the defaults hold a section here, creates a new empty section at this
        // path and returns it; this stub returns the defaults' own section, so writes to it change
        // the defaults.
        Object def = getDefault(path);
        return def instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        Objects.requireNonNull(path, "Path cannot be null");
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot create section at empty path");
        }
        char sep = separator();
        ConfigurationSection section = this;
        int start = 0;
        int end;
        while ((end = path.indexOf(sep, start)) != -1) {
            String node = path.substring(start, end);
            if (!(section instanceof MemorySection memory)) {
                return section.createSection(path.substring(start));
            }
            Object child = memory.map.get(node);
            if (child instanceof ConfigurationSection childSection) {
                section = childSection;
            } else {
                MemorySection created = new MemorySection(memory, node);
                memory.map.put(node, created);
                section = created;
            }
            start = end + 1;
        }
        String key = path.substring(start);
        if (!(section instanceof MemorySection memory)) {
            return section.createSection(key);
        }
        MemorySection created = new MemorySection(memory, key);
        memory.map.put(key, created);
        return created;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    // ------------------------------------------------------------------ helpers

    private char separator() {
        // The separator is always '.' because the stub's ConfigurationOptions fixes it, whereas
        // Bukkit lets options change it.
        return root == null ? '.' : root.options().pathSeparator();
    }

    /** The value at {@code path} (relative to this section) in the root's defaults, or null. */
    private Object getDefault(String path) {
        Objects.requireNonNull(path, "Path cannot be null");
        Configuration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        String absolute = fullPath.isEmpty() ? path
                : path.isEmpty() ? fullPath : fullPath + separator() + path;
        return absolute.isEmpty() ? null : defaults.get(absolute);
    }

    /** The section of the root's defaults that corresponds to this section, or null. */
    private ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        if (fullPath.isEmpty()) {
            return defaults;
        }
        Object section = defaults.get(fullPath);
        return section instanceof ConfigurationSection cs ? cs : null;
    }

    private static boolean isScalar(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
