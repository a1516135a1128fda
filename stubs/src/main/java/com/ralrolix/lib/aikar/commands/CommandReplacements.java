// Stand-in for the ACF command framework (CommandReplacements), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Values for `%key` in annotation values; add them before registering the commands that use them. */
public class CommandReplacements {
    private static final Pattern KEY = Pattern.compile("%([A-Za-z0-9_-]+)");

    private final Map<String, String> replacements = new HashMap<>();

    CommandReplacements() {
    }

    public void addReplacement(String key, String value) {
        this.replacements.put(key.toLowerCase(Locale.ROOT), value);
    }

    // Unknown keys are left as written.
    String replace(String text) {
        final Matcher matcher = KEY.matcher(text);
        final StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            final String value = this.replacements.get(matcher.group(1).toLowerCase(Locale.ROOT));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
