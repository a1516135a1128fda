// Stand-in server: chat as plain text, with the click events of all printed chat numbered as links.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.entity.CraftPlayer;

/** Clickable text is followed by " [link n]"; "link n" then acts as the client would for the player who got it. */
public final class CraftChat {
    private final CraftServer server;
    private final List<Link> links = new ArrayList<>();

    private static final class Link {
        final CraftPlayer receiver;
        final ClickEvent event;

        Link(CraftPlayer receiver, ClickEvent event) {
            this.receiver = receiver;
            this.event = event;
        }
    }

    CraftChat(CraftServer server) {
        this.server = server;
    }

    /** Prints components to the player as "[Name] text", numbering their click events. */
    public void send(CraftPlayer receiver, BaseComponent... components) {
        print(receiver, render(components, receiver));
    }

    /** Prints a legacy text message to the player, colour codes removed. */
    public void send(CraftPlayer receiver, String legacy) {
        print(receiver, ChatColor.stripColor(legacy));
    }

    private void print(CraftPlayer receiver, String text) {
        for (String line : text.split("\n", -1)) {
            server.print("[" + receiver.getName() + "] " + line);
        }
    }

    /** Plain text of the components; with a receiver, each run of text sharing a click event gets a link number. */
    public synchronized String render(BaseComponent[] components, CraftPlayer receiver) {
        List<Object[]> leaves = new ArrayList<>();
        // As on the wire: components (also adapters of other chat libraries) go out as JSON text.
        for (BaseComponent component : ComponentSerializer.parse(ComponentSerializer.toString(components))) {
            flatten(component, null, leaves);
        }
        StringBuilder text = new StringBuilder();
        ClickEvent open = null;
        for (Object[] leaf : leaves) {
            ClickEvent click = (ClickEvent) leaf[1];
            if (!Objects.equals(click, open)) {
                closeLink(text, open, receiver);
                open = click;
            }
            text.append(leaf[0]);
        }
        closeLink(text, open, receiver);
        return ChatColor.stripColor(text.toString());
    }

    private void closeLink(StringBuilder text, ClickEvent click, CraftPlayer receiver) {
        if (click != null && receiver != null) {
            links.add(new Link(receiver, click));
            text.append(" [link ").append(links.size()).append(']');
        }
    }

    private static void flatten(BaseComponent component, ClickEvent inherited, List<Object[]> leaves) {
        ClickEvent click = component.getClickEvent() != null ? component.getClickEvent() : inherited;
        String own = ownText(component);
        if (!own.isEmpty()) {
            leaves.add(new Object[] {own, click});
        }
        if (component.getExtra() != null) {
            for (BaseComponent child : component.getExtra()) {
                flatten(child, click, leaves);
            }
        }
    }

    private static String ownText(BaseComponent component) {
        if (component instanceof TextComponent) {
            return ((TextComponent) component).getText();
        }
        BaseComponent copy = component.duplicate();
        copy.setExtra(new ArrayList<>());
        return copy.toPlainText();
    }

    /** Acts on link n (1-based) as the client of the player who received it. */
    public void click(int n) {
        Link link;
        synchronized (this) {
            link = n >= 1 && n <= links.size() ? links.get(n - 1) : null;
        }
        if (link == null) {
            server.print("No link " + n + ".");
            return;
        }
        String value = link.event.getValue();
        switch (link.event.getAction()) {
            case RUN_COMMAND:
                if (value.startsWith("/")) {
                    link.receiver.performCommand(value.substring(1));
                } else {
                    server.chat(link.receiver, value);
                }
                break;
            case SUGGEST_COMMAND:
                print(link.receiver, "(suggested: " + value + ")");
                break;
            case OPEN_URL:
                print(link.receiver, "(opens " + value + ")");
                break;
            default:
                print(link.receiver, "(" + link.event.getAction().name().toLowerCase(Locale.ROOT) + ": " + value + ")");
        }
    }

    /** Plain text of JSON chat text (as item names and lore are stored); other text loses its colour codes. */
    public static String plain(String text) {
        return ChatColor.stripColor(BaseComponent.toPlainText(components(text)));
    }

    /** Legacy text (section-sign codes) of JSON chat text; colour codes only where a colour is set. */
    public static String legacy(String text) {
        StringBuilder legacy = new StringBuilder();
        boolean[] formatted = {false};
        for (BaseComponent component : components(text)) {
            appendLegacy(component, null, legacy, formatted);
        }
        return legacy.toString();
    }

    private static void appendLegacy(BaseComponent component, net.md_5.bungee.api.ChatColor inherited,
            StringBuilder legacy, boolean[] formatted) {
        net.md_5.bungee.api.ChatColor color = component.getColorRaw() != null ? component.getColorRaw() : inherited;
        String own = ownText(component);
        if (!own.isEmpty()) {
            if (color != null) {
                legacy.append(color);
            } else if (formatted[0]) {
                legacy.append(ChatColor.RESET);
            }
            StringBuilder formats = new StringBuilder();
            appendIf(formats, component.isBold(), ChatColor.BOLD);
            appendIf(formats, component.isItalic(), ChatColor.ITALIC);
            appendIf(formats, component.isUnderlined(), ChatColor.UNDERLINE);
            appendIf(formats, component.isStrikethrough(), ChatColor.STRIKETHROUGH);
            appendIf(formats, component.isObfuscated(), ChatColor.MAGIC);
            formatted[0] = formats.length() > 0;
            legacy.append(formats).append(own);
        }
        if (component.getExtra() != null) {
            for (BaseComponent child : component.getExtra()) {
                appendLegacy(child, color, legacy, formatted);
            }
        }
    }

    private static void appendIf(StringBuilder formats, boolean set, ChatColor format) {
        if (set) {
            formats.append(format);
        }
    }

    /** Components of JSON chat text, or of legacy text if it is not JSON. */
    public static BaseComponent[] components(String text) {
        String trimmed = text.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[") || trimmed.startsWith("\"")) {
            try {
                return ComponentSerializer.parse(text);
            } catch (RuntimeException e) {
                // not JSON after all: legacy text
            }
        }
        return TextComponent.fromLegacyText(text);
    }
}
