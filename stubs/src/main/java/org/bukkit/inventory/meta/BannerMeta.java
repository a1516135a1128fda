// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BannerMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

public interface BannerMeta extends ItemMeta {
    @Deprecated
    void setBaseColor(DyeColor color);

    List<Pattern> getPatterns();

    void setPatterns(List<Pattern> patterns);

    void addPattern(Pattern pattern);

    void setPattern(int i, Pattern pattern);
}
