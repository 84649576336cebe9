// Stand-in for the server's API (Bukkit Event).
package org.bukkit.event;

public abstract class Event {
}
