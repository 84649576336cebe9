// Stand-in for the server's API (Bukkit NamespacedKey): namespace:key, both lower case.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final String VALID_NAMESPACE = "[a-z0-9._-]+";
    private static final String VALID_KEY = "[a-z0-9/._-]+";

    private final String namespace;
    private final String key;

    /**
     * Unlike Bukkit, no limit of 256 characters on the whole key is checked here.
     */
    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches(VALID_NAMESPACE) || !key.matches(VALID_KEY)) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "block.chest.open" takes the minecraft namespace; an invalid string gives null. */
    public static NamespacedKey fromString(String string) {
        // Null throws NullPointerException and empty gives null here; Bukkit throws
        // IllegalArgumentException for both.
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        String namespace = parts.length == 2 ? parts[0] : MINECRAFT;
        String key = parts[parts.length - 1];
        if (namespace.isEmpty()) namespace = MINECRAFT;
        if (!namespace.matches(VALID_NAMESPACE) || !key.matches(VALID_KEY)) return null;
        return new NamespacedKey(namespace, key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
