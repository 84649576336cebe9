// Stand-in for the server's API (Bukkit Action): how a player used an item.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
