// Stand-in for the Bukkit API (org.bukkit.util.ChatPaginator), part of the host server that is not served here.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.ChatColor;

/**
 * Wraps chat text by visible width: each newline-separated paragraph is filled word by word,
 * counting only characters left after colour codes are stripped and splitting words longer than a
 * line; a second pass prefixes each later line with the colour and format codes still active where
 * the previous line ends, unless it already opens with a code.
 */
public final class ChatPaginator {
    private ChatPaginator() {
    }

    /**
     * Breaks text into lines of at most lineLength visible characters, at spaces where possible (longer words are cut)
     * and at every newline. Colour codes do not count; each line starts with the colours in effect where it begins.
     */
    public static String[] wordWrap(String rawString, int lineLength) {
        if (rawString == null) {
            return new String[] {""};
        }
        List<String> lines = new ArrayList<>();
        for (String paragraph : rawString.split("\n", -1)) {
            wrapParagraph(paragraph, lineLength, lines);
        }
        for (int i = 1; i < lines.size(); i++) {
            String colours = activeCodes(lines.get(i - 1));
            if (!colours.isEmpty() && !lines.get(i).startsWith(String.valueOf(ChatColor.COLOR_CHAR))) {
                lines.set(i, colours + lines.get(i));
            }
        }
        return lines.toArray(new String[0]);
    }

    private static void wrapParagraph(String text, int lineLength, List<String> lines) {
        StringBuilder line = new StringBuilder();
        int visible = 0;
        boolean empty = true;
        for (String word : text.split(" ", -1)) {
            int wordVisible = visibleLength(word);
            if (!empty && visible + 1 + wordVisible > lineLength) {
                lines.add(line.toString());
                line.setLength(0);
                visible = 0;
                empty = true;
            }
            if (!empty) {
                line.append(' ');
                visible++;
            }
            while (visible + wordVisible > lineLength) {
                int cut = indexAfterVisible(word, lineLength - visible);
                lines.add(line.append(word, 0, cut).toString());
                line.setLength(0);
                visible = 0;
                word = word.substring(cut);
                wordVisible = visibleLength(word);
            }
            line.append(word);
            visible += wordVisible;
            empty = false;
        }
        lines.add(line.toString());
    }

    private static int visibleLength(String text) {
        return ChatColor.stripColor(text).length();
    }

    private static int indexAfterVisible(String text, int visible) {
        int i = 0;
        int seen = 0;
        while (i < text.length() && seen < visible) {
            if (text.charAt(i) == ChatColor.COLOR_CHAR && i + 1 < text.length()) {
                i += 2;
            } else {
                i++;
                seen++;
            }
        }
        return i;
    }

    private static String activeCodes(String line) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < line.length() - 1; i++) {
            if (line.charAt(i) == ChatColor.COLOR_CHAR) {
                ChatColor color = ChatColor.getByChar(line.charAt(i + 1));
                if (color != null) {
                    if (color.isColor() || color == ChatColor.RESET) {
                        codes.setLength(0);
                    }
                    if (color != ChatColor.RESET) {
                        codes.append(color);
                    }
                }
            }
        }
        return codes.toString();
    }
}
