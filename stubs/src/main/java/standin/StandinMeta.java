// Stand-in server: the one item meta that every item carries, with its persistent data.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * One class serves as the meta of every item and as its own persistent data container; Bukkit has
 * a meta class per material and a separate container.
 */
public final class StandinMeta implements SkullMeta, PersistentDataContainer {
    private String displayName;
    private List<String> lore;
    private String owner;
    private Map<String, Object> data = new LinkedHashMap<>();

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public String getDisplayName() { return displayName == null ? "" : displayName; }

    @Override
    public void setDisplayName(String name) { displayName = name; }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public boolean setOwningPlayer(OfflinePlayer player) {
        // Keeps only the name, where Bukkit keeps the owner's profile with its id.
        owner = player == null ? null : player.getName();
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return this; }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The type argument is ignored and the value is kept as given, keyed by the key's text.
        data.put(key.toString(), value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    /** A number read back from a file is turned into the asked type again. */
    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = data.get(key.toString());
        // Any stored number is narrowed to the asked type, so an integer reads back as BYTE here,
        // where Bukkit refuses a value stored as another type.
        if (value instanceof Number number && type.getComplexType() == Byte.class) value = number.byteValue();
        if (value instanceof Number number && type.getComplexType() == Integer.class) value = number.intValue();
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    @Override
    public StandinMeta clone() {
        StandinMeta copy = new StandinMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.owner = owner;
        copy.data = new LinkedHashMap<>(data);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        if (displayName != null) result.put("display-name", displayName);
        if (lore != null) result.put("lore", lore);
        if (owner != null) result.put("skull-owner", owner);
        if (!data.isEmpty()) result.put("data", data);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static StandinMeta deserialize(Map<String, Object> values) {
        StandinMeta meta = new StandinMeta();
        meta.displayName = (String) values.get("display-name");
        meta.setLore((List<String>) values.get("lore"));
        meta.owner = (String) values.get("skull-owner");
        if (values.get("data") instanceof Map<?, ?> data) meta.data = new LinkedHashMap<>((Map<String, Object>) data);
        return meta;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandinMeta m && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && Objects.equals(m.owner, owner) && m.data.equals(data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, owner, data);
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : "\"" + displayName + "\"") + (lore == null ? "" : " lore " + lore);
    }
}
