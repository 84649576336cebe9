// Stand-in for the server's API (Bukkit Player).
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean performCommand(String command);

    double getHealth();

    int getFoodLevel();

    int getLevel();

    int getPing();

    AttributeInstance getAttribute(Attribute attribute);

    void setPlayerListHeader(String header);

    void setPlayerListFooter(String footer);

    void setPlayerListName(String name);

    void setScoreboard(Scoreboard scoreboard);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
