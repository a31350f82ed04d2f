// Stand-in of the Bukkit API interface org.bukkit.permissions.ServerOperator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
