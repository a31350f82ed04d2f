// Stand-in of the Bukkit API interface org.bukkit.attribute.AttributeInstance (only the members this project calls).
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
