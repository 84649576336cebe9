// Stand-in server: a joined player. What the player gets is printed as "[name] ...".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID uuid;
    /**
     * Has no armour or off-hand slots, which Bukkit's player inventory has.
     */
    final StandinInventory inventory = new StandinInventory(36, "Inventory");
    final StandinInventory enderChest = new StandinInventory(27, "Ender Chest");
    private boolean op;
    private Location location;
    private InventoryView openView;
    ItemStack cursor;
    Scoreboard scoreboard;
    String listHeader = "";
    String listFooter = "";
    String listName;

    StandinPlayer(StandinServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        // Offline-mode servers derive the id from the name the same way.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.listName = name;
    }

    private void print(String text) {
        server.print("[" + name + "] " + text);
    }

    InventoryView getOpenView() { return openView; }

    void setOp(boolean op) { this.op = op; }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public boolean isOp() { return op; }

    @Override
    public void sendMessage(String message) { print(message); }

    @Override
    public boolean hasPermission(String node) { return op || server.grantsByDefault(node, false); }

    @Override
    public boolean performCommand(String command) { return server.dispatch(this, command); }

    @Override
    public Location getLocation() { return location; }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        // Moves at once and returns true; no teleport event is fired, where Bukkit fires a
        // cancellable one.
        location = to;
        print("(teleport) " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
        return true;
    }

    /**
     * Fixed values: health, food and the attribute always read 20, level and ping 0, whatever
     * happens to the player.
     */
    @Override
    public double getHealth() { return 20.0; }

    @Override
    public int getFoodLevel() { return 20; }

    @Override
    public int getLevel() { return 0; }

    @Override
    public int getPing() { return 0; }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return () -> 20.0;
    }

    @Override
    public StandinInventory getInventory() { return inventory; }

    @Override
    public Inventory getEnderChest() { return enderChest; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No open event is fired before the window opens, unlike Bukkit.
        closeInventory();
        openView = ((StandinInventory) inventory).view();
        print("(opens) " + openView.getTitle() + ", " + inventory.getSize() + " slots");
        return openView;
    }

    /** The close event comes first; an item left on the cursor goes back to the inventory. */
    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        server.callEvent(new InventoryCloseEvent(view, this));
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }

    @Override
    public void setPlayerListHeader(String header) { listHeader = header; }

    @Override
    public void setPlayerListFooter(String footer) { listFooter = footer; }

    @Override
    public void setPlayerListName(String name) { listName = name == null ? this.name : name; }

    @Override
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("(sound) " + sound.getKey() + " " + volume + " " + pitch);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent component) {
                print((position == ChatMessageType.ACTION_BAR ? "(action bar) " : "") + component.toPlainText());
            }
        };
    }
}
