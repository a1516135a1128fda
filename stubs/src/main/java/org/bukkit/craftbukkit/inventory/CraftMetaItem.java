// Stand-in server: item meta. triumph-gui finds this class by name and writes JSON text into its fields
// displayName and lore by reflection, so names and lore are kept as JSON chat text here.
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.craftbukkit.CraftChat;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private CraftPersistentDataContainer persistentData = new CraftPersistentDataContainer();

    private static String toJson(String legacy) {
        return ComponentSerializer.toString(TextComponent.fromLegacyText(legacy));
    }

    private static String toLegacy(String json) {
        return CraftChat.legacy(json);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    /** The display name as plain text (no colours), or null. */
    public String getPlainDisplayName() {
        return displayName == null ? null : CraftChat.plain(displayName);
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        if (lore == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (String line : lore) {
            lines.add(toLegacy(line));
        }
        return lines;
    }

    /** The lore lines as plain text (empty if none). */
    public List<String> getPlainLore() {
        List<String> lines = new ArrayList<>();
        if (lore != null) {
            for (String line : lore) {
                lines.add(CraftChat.plain(line));
            }
        }
        return lines;
    }

    @Override
    public void setLore(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            lore = null;
            return;
        }
        lore = new ArrayList<>();
        for (String line : lines) {
            lore.add(toJson(line));
        }
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The ignoreLevelRestriction flag is ignored and any level is stored, whereas the real
        // server refuses a level outside the enchantment's range and returns false unless that
        // flag is true.
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    @Override
    public CraftPersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    /** Everything that makes two metas equal; subclasses add their own state. */
    protected List<Object> state() {
        return new ArrayList<>(Arrays.asList(displayName, lore, customModelData, enchantments, flags, persistentData));
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchantments = new LinkedHashMap<>(enchantments);
            copy.flags = EnumSet.copyOf(flags);
            copy.persistentData = persistentData.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && state().equals(((CraftMetaItem) o).state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + state();
    }
}
