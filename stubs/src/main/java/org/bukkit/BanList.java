// Stand-in of the Bukkit API interface org.bukkit.BanList (only the members this project calls).
package org.bukkit;

import java.util.Date;

public interface BanList<T> {
    enum Type { NAME, PROFILE, IP }

    BanEntry<T> getBanEntry(String target);

    BanEntry<T> addBan(String target, String reason, Date expires, String source);

    boolean isBanned(String target);

    void pardon(String target);
}
