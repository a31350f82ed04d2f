// Stand-in of the Bukkit API interface org.bukkit.BanEntry (only the members this project calls).
package org.bukkit;

import java.util.Date;

public interface BanEntry<T> {
    String getTarget();

    String getReason();

    Date getExpiration();
}
