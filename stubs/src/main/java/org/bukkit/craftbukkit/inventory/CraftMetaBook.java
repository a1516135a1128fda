// Stand-in server: meta of writable and written books.
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.inventory.meta.BookMeta;

public final class CraftMetaBook extends CraftMetaItem implements BookMeta {
    private static final int MAX_TITLE_LENGTH = 32;

    private String title;
    private String author;
    private Generation generation;
    private List<String> pages = new ArrayList<>();

    @Override
    public boolean setTitle(String title) {
        if (title != null && title.length() > MAX_TITLE_LENGTH) {
            return false;
        }
        this.title = title;
        return true;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public void setGeneration(Generation generation) {
        this.generation = generation;
    }

    @Override
    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    @Override
    public void setPage(int page, String data) {
        if (page < 1 || page > pages.size()) {
            throw new IllegalArgumentException("Invalid page number " + page + "/" + pages.size());
        }
        pages.set(page - 1, data);
    }

    @Override
    public void addPage(String... newPages) {
        pages.addAll(Arrays.asList(newPages));
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.addAll(Arrays.asList(title, author, generation, pages));
        return state;
    }

    @Override
    public CraftMetaBook clone() {
        CraftMetaBook copy = (CraftMetaBook) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
