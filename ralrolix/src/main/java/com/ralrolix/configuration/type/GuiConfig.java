package com.ralrolix.configuration.type;

import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.category.WikiGuiCategory;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

/**
 * The settings of gui.conf. Its defaults read MessageCache, so it is made after the messages are loaded.
 */
@ConfigSerializable
public class GuiConfig {

    @Setting("inventory")
    public InventoryGuiCategory inventory = new InventoryGuiCategory();

    @Setting("wiki")
    public WikiGuiCategory wiki = new WikiGuiCategory();
}
