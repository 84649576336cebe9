// Stand-in for the server's API (Bukkit Registry): lookups by key.
package org.bukkit;

import java.util.Arrays;

public interface Registry<T extends Keyed> {
    Registry<Sound> SOUNDS = key -> Arrays.stream(Sound.values())
            .filter(sound -> sound.getKey().equals(key)).findFirst().orElse(null);

    T get(NamespacedKey key);
}
