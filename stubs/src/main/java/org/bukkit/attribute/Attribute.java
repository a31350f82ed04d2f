// Stand-in of the Bukkit API enum org.bukkit.attribute.Attribute (still an enum in 1.21.1; only the attribute used).
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH
}
