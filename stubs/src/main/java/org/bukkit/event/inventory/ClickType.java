// Stand-in for the server's API (Bukkit ClickType).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT;

    public boolean isLeftClick() { return this == LEFT || this == SHIFT_LEFT; }

    public boolean isRightClick() { return this == RIGHT; }

    public boolean isShiftClick() { return this == SHIFT_LEFT; }
}
