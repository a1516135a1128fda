/*
 * Checks that message text comes from a messages file on disk: MessageStorage writes its shipped
 * defaults where none exists, reads user edits back on the next load, and supplies text for every
 * Component field of MessageCache.
 */
package com.ralrolix.configuration;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class MessageStorageTest {

    @TempDir
    Path dir;

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Test
    void editedDataFolderFileIsReadOnNextLoad() throws Exception {
        // The first MessageStorage creates the file, which is then edited so the next instance
        // must read it; the &c colour code is dropped by the plain serializer and {reason} is
        // filled from the map.
        final Path path = this.dir.resolve("plugins/RalroLix/messages.conf");
        new MessageStorage(path);
        final String text = Files.readString(path).replace("\"&cThe claim could not be created: {reason}\"", "\"&cNo claim ({reason})\"");
        Files.writeString(path, text);
        assertEquals("No claim (CLAIM_EVENT_CANCELLED)",
                plain(new MessageStorage(path).getMessage("create-failed-result", ImmutableMap.of("reason", "CLAIM_EVENT_CANCELLED"))));
    }

    @Test
    void cacheFieldsAreFilledFromTheShippedFile() throws Exception {
        MessageCache.getInstance().loadCache(new MessageStorage(this.dir.resolve("messages.conf")));
        assertEquals("Wiki", plain(MessageCache.getInstance().TITLE_WIKI));
        for (Field field : MessageCache.class.getFields()) {
            if (field.getType() == Component.class) {
                // A field name maps to its key, such as TITLE_WIKI to title-wiki; text equal to
                // the key is taken as a missing entry.
                final String key = field.getName().toLowerCase().replace('_', '-');
                assertFalse(plain((Component) field.get(MessageCache.getInstance())).equals(key), key + " has no entry");
            }
        }
    }
}
