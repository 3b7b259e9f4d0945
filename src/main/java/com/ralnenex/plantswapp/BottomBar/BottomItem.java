package com.ralnenex.plantswapp.BottomBar;

/**
 * One item of the bottom navigation bar: its id, the icon it shows, the icon it shows while it is
 * the selected one, and whether it carries a small notification dot.
 */
public class BottomItem {

    private final int id;
    private final int icon;
    private final int selectedIcon;
    private final boolean hasDot;

    public BottomItem(int id, int icon, int selectedIcon, boolean hasDot) {
        this.id = id;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.hasDot = hasDot;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public boolean hasDot() {
        return hasDot;
    }
}
