package com.ralrolix;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in class the server loads (plugin.yml main). It hands the work to RalroLixPlugin.
 */
public class GDBootstrap extends JavaPlugin {

    private static GDBootstrap instance;

    public static GDBootstrap getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        new RalroLixPlugin(this).onEnable();
    }

    @Override
    public void onDisable() {
        if (RalroLixPlugin.getInstance() != null) {
            RalroLixPlugin.getInstance().onDisable();
        }
    }
}
