// Stand-in for the server's API (Bukkit YamlConfiguration), on SnakeYAML. An ItemStack is written
// as a map marked with "==", as the server writes serializable objects.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    /** A missing or unreadable file gives an empty configuration; the second is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException ignored) {
        } catch (IOException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        String dump = new Yaml(options).dump(toPlain(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws IOException {
        Object root;
        try {
            root = new Yaml().load(contents);
        } catch (YAMLException e) {
            // Bad YAML becomes an IOException here, where Bukkit throws
            // InvalidConfigurationException.
            throw new IOException(e.getMessage(), e);
        }
        if (root == null) return;
        if (!(root instanceof Map<?, ?> values)) throw new IOException("Top level is not a Map.");
        values.forEach((key, value) -> set(String.valueOf(key), fromPlain(value)));
    }

    private static Object toPlain(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) result.put(key, toPlain(section.get(key)));
            return result;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(TYPE_KEY, ItemStack.class.getName());
            result.putAll(item.serialize());
            return result;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::toPlain).toList();
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> map) {
            // Only ItemStack is rebuilt from a map marked with ==. Bukkit rebuilds any registered
            // serializable class, but here other marked maps stay plain.
            if (ItemStack.class.getName().equals(map.get(TYPE_KEY))) {
                return ItemStack.deserialize((Map<String, Object>) map);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, child) -> result.put(String.valueOf(key), fromPlain(child)));
            return result;
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            for (Object entry : list) result.add(fromPlain(entry));
            return result;
        }
        return value;
    }
}
