package com.ralrolix.permission.ui;

import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import java.util.Comparator;

public class UIHelper {

    // Orders texts by their plain content, ignoring case and colours.
    public static final Comparator<Component> PLAIN_COMPARATOR = Comparator.comparing(
            component -> PlainTextComponentSerializer.plainText().serialize(component), String.CASE_INSENSITIVE_ORDER);
}
