// Stand-in of the Bukkit API interface org.bukkit.attribute.Attributable.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
