// Stand-in server: meta of banners (base colour and patterns).
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.inventory.meta.BannerMeta;

public final class CraftMetaBanner extends CraftMetaItem implements BannerMeta {
    private DyeColor baseColor;
    private List<Pattern> patterns = new ArrayList<>();

    @Override
    @Deprecated
    public void setBaseColor(DyeColor color) {
        baseColor = color;
    }

    @Override
    public List<Pattern> getPatterns() {
        return new ArrayList<>(patterns);
    }

    @Override
    public void setPatterns(List<Pattern> patterns) {
        this.patterns = new ArrayList<>(patterns);
    }

    @Override
    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    @Override
    public void setPattern(int i, Pattern pattern) {
        patterns.set(i, pattern);
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(baseColor);
        state.add(patterns);
        return state;
    }

    @Override
    public CraftMetaBanner clone() {
        CraftMetaBanner copy = (CraftMetaBanner) super.clone();
        copy.patterns = new ArrayList<>(patterns);
        return copy;
    }
}
