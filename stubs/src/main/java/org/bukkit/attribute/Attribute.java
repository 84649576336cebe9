// Stand-in for the server's API (Bukkit Attribute).
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
