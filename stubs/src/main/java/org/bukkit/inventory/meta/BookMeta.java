// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BookMeta), part of the host server that is not served here.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {
    enum Generation {
        ORIGINAL, COPY_OF_ORIGINAL, COPY_OF_COPY, TATTERED
    }

    boolean setTitle(String title);

    void setAuthor(String author);

    void setGeneration(Generation generation);

    List<String> getPages();

    /** Replaces page number {@code page} (1-based). */
    void setPage(int page, String data);

    void addPage(String... pages);
}
