// Stand-in server/console for this project's tests and console: the name ban list, kept in banned-players.json
// (as the real server keeps it) so bans outlive a restart.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.bukkit.BanEntry;
import org.bukkit.BanList;

final class StandinBanList implements BanList<Object> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File file;
    private final Logger logger;
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** One entry; names are those of banned-players.json, times in epoch milliseconds (expires null = forever). */
    static final class Entry implements BanEntry<Object> {
        /**
         * The real banned-players.json also stores each entry's uuid, and writes created and
         * expires as formatted date text, with expires "forever" for a permanent ban; this stub
         * writes epoch milliseconds and null instead.
         */
        String name;
        String reason;
        String source;
        long created;
        Long expires;

        @Override
        public String getTarget() {
            return name;
        }

        @Override
        public String getReason() {
            return reason;
        }

        @Override
        public Date getExpiration() {
            return expires == null ? null : new Date(expires);
        }
    }

    StandinBanList(File file, Logger logger) {
        this.file = file;
        this.logger = logger;
        if (!file.exists()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            List<Entry> loaded = GSON.fromJson(reader, new TypeToken<List<Entry>>() { }.getType());
            if (loaded != null) for (Entry entry : loaded) entries.put(entry.name.toLowerCase(Locale.ROOT), entry);
        } catch (IOException | RuntimeException ex) {
            logger.log(Level.WARNING, "Could not load " + file, ex);
        }
    }

    /** The entry for a name, or null; an expired entry is removed, as the real list does. */
    @Override
    public synchronized BanEntry<Object> getBanEntry(String target) {
        Entry entry = entries.get(target.toLowerCase(Locale.ROOT));
        if (entry != null && entry.expires != null && entry.expires <= System.currentTimeMillis()) {
            entries.remove(target.toLowerCase(Locale.ROOT));
            save();
            return null;
        }
        return entry;
    }

    @Override
    public synchronized BanEntry<Object> addBan(String target, String reason, Date expires, String source) {
        Entry entry = new Entry();
        entry.name = target;
        entry.reason = reason;
        entry.source = source == null ? "(Unknown)" : source;
        entry.created = System.currentTimeMillis();
        entry.expires = expires == null ? null : expires.getTime();
        entries.put(target.toLowerCase(Locale.ROOT), entry);
        save();
        return entry;
    }

    @Override
    public boolean isBanned(String target) {
        return getBanEntry(target) != null;
    }

    @Override
    public synchronized void pardon(String target) {
        if (entries.remove(target.toLowerCase(Locale.ROOT)) != null) save();
    }

    private void save() {
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(new ArrayList<>(entries.values()), writer);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not save " + file, ex);
        }
    }
}
