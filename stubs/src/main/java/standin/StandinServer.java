// Stand-in server: loads one plug-in from its plugin.yml, runs its commands, events and tasks, and
// takes the console's lines (see Console and the README). It does the host's part and no more.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer implements Server, PluginManager, BukkitScheduler, ScoreboardManager {
    private final File root;
    private final PrintStream out;
    private final boolean realTime;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Logger logger;
    private JavaPlugin plugin;
    private long currentTick;
    private boolean stopped;

    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public void sendMessage(String message) { print("[Console] " + message); }

        @Override
        public boolean hasPermission(String name) { return true; }
    };

    /** Files go under root; realTime makes "wait" take 50 ms a tick, as the console does. */
    public StandinServer(File root, PrintStream out, boolean realTime) {
        this.root = root;
        this.out = out;
        this.realTime = realTime;
        for (String name : List.of("world", "world_nether")) worlds.put(name, () -> name);
        logger = logger("");
        Bukkit.setServer(this);
    }

    private Logger logger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + prefix + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    void print(String line) {
        out.println(line);
        out.flush();
    }

    /** Reads plugin.yml, declares its commands and permissions, builds the main class, enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, InputStream pluginYml) throws ReflectiveOperationException {
        // Besides name, main and version, only each command's usage and each permission's default
        // are read; aliases are ignored, so a command is known only by its own name, unlike
        // Bukkit.
        Map<String, Object> description = new Yaml().load(pluginYml);
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, values) ->
                commands.put(command.toLowerCase(), new PluginCommand(command,
                        String.valueOf(values == null ? "/<command>" : values.getOrDefault("usage", "/<command>")))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, values) ->
                permissionDefaults.put(node.toLowerCase(),
                        String.valueOf(values == null ? "op" : values.getOrDefault("default", "op"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), logger("[" + name + "] "), commands);
        print("[INFO] Enabling " + name + " v" + description.get("version"));
        // onLoad is never called here; Bukkit calls it before onEnable.
        plugin.onEnable();
        return plugin;
    }

    /** A node's plugin.yml default; an undeclared node is for ops only. */
    boolean grantsByDefault(String node, boolean op) {
        // Only these spellings are known; Bukkit also reads forms such as "!operator" or
        // "notadmin" as the inverse of op, which this stub treats as op.
        return switch (permissionDefaults.getOrDefault(node.toLowerCase(), "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    public boolean isStopped() { return stopped; }

    public void stop() {
        if (stopped) return;
        stopped = true;
        print("[INFO] Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        // A disabled plug-in gets no more events or tasks; players are saved as they are.
        tasks.clear();
        handlers.clear();
        players.values().forEach(this::savePlayer);
        print("Server stopped.");
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "A task of " + plugin.getName() + " threw an exception", e);
            }
            if (task.period > 0) task.nextRun += task.period; else task.cancelled = true;
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** One console line; see the README for the forms it takes. */
    public void handle(String line) {
        print("> " + line);
        String text = line.stripLeading();
        String[] words = text.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "quit" -> quit(player(words[1]));
                case "op" -> {
                    ops.add(words[1].toLowerCase());
                    if (players.containsKey(words[1].toLowerCase())) player(words[1]).setOp(true);
                    print("Made " + words[1] + " a server operator");
                }
                case "give" -> player(words[1]).getInventory().addItem(new ItemStack(
                        Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "tp" -> player(words[1]).teleport(new Location(worlds.get(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Double.parseDouble(words[5])));
                case "wait" -> {
                    for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                        if (realTime) Thread.sleep(50);
                        tick();
                    }
                }
                case "stop" -> stop();
                default -> {
                    if (text.startsWith("/")) {
                        dispatch(console, text.trim().substring(1));
                    } else {
                        playerLine(player(words[0]), words, text.substring(text.indexOf(' ') + 1));
                    }
                }
            }
        } catch (RuntimeException | InterruptedException e) {
            print("(error) " + e);
        }
    }

    private void playerLine(StandinPlayer player, String[] words, String rest) {
        String argument = rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : "";
        if (words[1].startsWith("/")) {
            player.performCommand(rest.trim().substring(1));
            return;
        }
        switch (words[1]) {
            case "chat" -> chat(player, argument);
            case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
            case "close" -> player.closeInventory();
            case "hold" -> player.inventory.setHeldSlot(Integer.parseInt(words[2]));
            case "use" -> {
                ItemStack held = player.inventory.getItemInMainHand();
                callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held.getType().isAir() ? null : held));
            }
            case "tab" -> print("[" + player.getName() + "] (tab) " + String.join(", ", tabComplete(player, argument)));
            case "screen" -> screen(player);
            default -> throw new IllegalArgumentException("Unknown console line: " + String.join(" ", words));
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name) {
        if (players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is already online");
        StandinPlayer player = new StandinPlayer(this, name, new Location(worlds.get("world"), 0, 64, 0));
        player.setOp(ops.contains(name.toLowerCase()));
        player.scoreboard = getNewScoreboard();
        YamlConfiguration data = YamlConfiguration.loadConfiguration(playerFile(player));
        for (int i = 0; i < 36; i++) player.inventory.setItem(i, data.getItemStack("inventory." + i));
        for (int i = 0; i < 27; i++) player.enderChest.setItem(i, data.getItemStack("enderchest." + i));
        players.put(name.toLowerCase(), player);
        print(name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandinPlayer player) {
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        savePlayer(player);
        print(player.getName() + " left the game");
    }

    private File playerFile(Player player) {
        return new File(root, "world/playerdata/" + player.getUniqueId() + ".yml");
    }

    /** The server keeps each player's inventory and ender chest, as a real one does. */
    private void savePlayer(StandinPlayer player) {
        YamlConfiguration data = new YamlConfiguration();
        for (int i = 0; i < 36; i++) data.set("inventory." + i, player.inventory.getItem(i));
        for (int i = 0; i < 27; i++) data.set("enderchest." + i, player.enderChest.getItem(i));
        try {
            data.save(playerFile(player));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + player.getName(), e);
        }
    }

    private void chat(StandinPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, message, new LinkedHashSet<>(players.values()));
        callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), player.getName(), event.getMessage());
        for (Player recipient : event.getRecipients()) recipient.sendMessage(line);
    }

    /**
     * Raw slots below the window's size are its own; the next 27 are the player's main slots and
     * the 9 after them the hotbar. A left click that no listener cancels swaps cursor and slot.
     */
    private void click(StandinPlayer player, int rawSlot, String button) {
        InventoryView view = player.getOpenView();
        if (view == null) throw new IllegalStateException(player.getName() + " has no window open");
        Inventory top = view.getTopInventory();
        Inventory clicked = rawSlot < top.getSize() ? top : player.inventory;
        int own = rawSlot - top.getSize();
        int index = clicked == top ? rawSlot : own < 27 ? own + 9 : own - 27;
        if (rawSlot < 0 || own >= 36) throw new IllegalArgumentException("No raw slot " + rawSlot);
        ClickType type = switch (button) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, player, rawSlot, type, clicked.getItem(index));
        callEvent(event);
        // Right and shift clicks fire the event but move nothing here; on a server they pick up or
        // place half or one item, or move the stack to the other inventory.
        if (!event.isCancelled() && type == ClickType.LEFT) {
            ItemStack taken = clicked.getItem(index);
            clicked.setItem(index, player.cursor);
            player.cursor = taken;
        }
    }

    /** What the command's tab completer offers, or else online players' names, as a server does. */
    private List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || parts.length < 2) return List.of();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> result = command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, parts[0], args);
        if (result != null) return result;
        return players.values().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).toList();
    }

    private void screen(StandinPlayer player) {
        String tag = "[" + player.getName() + "] ";
        InventoryView view = player.getOpenView();
        Inventory shown = view == null ? player.inventory : view.getTopInventory();
        print(tag + "(screen) " + (view == null ? "own inventory" : view.getTitle()) + ", " + shown.getSize() + " slots");
        for (int i = 0; i < shown.getSize(); i++) {
            if (shown.getItem(i) != null) print("  " + i + ": " + shown.getItem(i));
        }
        if (player.cursor != null) print("  cursor: " + player.cursor);
        List<String> sidebar = ((StandinScoreboard) player.scoreboard).sidebar();
        if (!sidebar.isEmpty()) {
            print(tag + "(sidebar) " + sidebar.get(0));
            sidebar.subList(1, sidebar.size()).forEach(line -> print("  " + line));
        }
        print(tag + "(tab list)");
        for (String line : player.listHeader.split("\n", -1)) print("  | " + line);
        for (StandinPlayer online : players.values()) print("  * " + online.listName);
        for (String line : player.listFooter.split("\n", -1)) print("  | " + line);
    }

    /** Runs a player's or the console's command; a false result prints the usage line. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = parts.length == 1 && parts[0].isEmpty() ? new String[0] : Arrays.copyOfRange(parts, 1, parts.length);
        boolean handled;
        try {
            // The command's permission is never tested before its executor runs, unlike Bukkit's
            // PluginCommand.
            handled = command.getExecutor() != null && command.getExecutor().onCommand(sender, command, parts[0], args);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + plugin.getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!handled) {
            for (String line : command.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(line);
        }
        return true;
    }

    public void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are looked at, and priority, ignoreCancelled and the owner are
        // ignored, so handlers run in registration order and still see cancelled events; Bukkit
        // also registers non-public handlers, sorts them by priority and skips cancelled events
        // for ignoreCancelled handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return schedule(task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // A negative period is raised to one tick here, so the task repeats; Bukkit runs such a
        // task only once.
        return schedule(task, Math.max(1, delay), Math.max(1, period));
    }

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public ScoreboardManager getScoreboardManager() { return this; }

    @Override
    public Scoreboard getNewScoreboard() { return new StandinScoreboard(); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public int getMaxPlayers() { return 20; }

    @Override
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The online player, or else one known only by the id. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new OfflinePlayer() {
            @Override
            public String getName() { return null; }

            @Override
            public UUID getUniqueId() { return id; }

            // Always false here, even for an operator's id; Bukkit looks the player up in the
            // operator list.
            @Override
            public boolean isOp() { return false; }
        };
    }

    @Override
    public World getWorld(String name) { return worlds.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots");
        }
        return new StandinInventory(size, title);
    }

    @Override
    public Logger getLogger() { return logger; }
}
