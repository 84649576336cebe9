// Stand-in for the server's API (Bukkit AttributeInstance).
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
