package com.ralrolix.gui;

import com.ralrolix.lib.triumphteam.gui.guis.BaseGui;

/**
 * A menu in a player's menu history, with the title it was opened under.
 */
public class GDGui {

    public BaseGui gui;
    public String title;

    public GDGui(BaseGui gui, String title) {
        this.gui = gui;
        this.title = title;
    }
}
