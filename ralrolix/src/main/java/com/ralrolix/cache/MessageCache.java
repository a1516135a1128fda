/*
 * Holds each fixed chat and menu message as a public Component field on one shared instance,
 * filled by reflection from a MessageStorage. loadCache must run before the fields are read, since
 * each is null until then, and running it again overwrites them all, so a reload takes effect for
 * every holder of the instance. Adding a message takes only a new public Component field whose
 * derived key exists in the store.
 */
package com.ralrolix.cache;

import com.ralrolix.configuration.MessageStorage;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * The fixed messages, read once from the message store. The key of a field is its name in lower
 * case with '-' for '_', e.g. LABEL_CLAIM_GROUP is "label-claim-group".
 */
public class MessageCache {

    /**
     * Created when the class loads; getInstance always returns this object, so code that kept a
     * reference sees later loads.
     */
    private static final MessageCache instance = new MessageCache();

    /**
     * Each field is loaded from the key its name maps to, so renaming a field changes the key it
     * reads and the store must be renamed to match; e.g. CLAIMGROUP_UI_CLICK_VIEW_CLAIMS reads
     * "claimgroup-ui-click-view-claims".
     */
    public Component CLAIMGROUP_UI_CLICK_VIEW_CLAIMS;
    public Component CLAIMGROUP_UI_ENTER_NAME;
    public Component CLAIMINFO_UI_CLICK_DISPLAY_NAME;
    public Component CLAIMINFO_UI_CLICK_NAME;
    public Component CLAIMINFO_UI_CLICK_TOGGLE;
    public Component CLAIMINFO_UI_DENY_MESSAGES;
    public Component CLAIMINFO_UI_ENTER_CLAIM_ID;
    public Component CLAIMINFO_UI_ENTER_DISPLAY_NAME;
    public Component CLAIMINFO_UI_ENTER_MESSAGE;
    public Component CLAIMINFO_UI_FOR_SALE;
    public Component CLAIMINFO_UI_LAST_ACTIVE;
    public Component CLAIMINFO_UI_NORTH_CORNERS;
    public Component CLAIMINFO_UI_SOUTH_CORNERS;
    public Component CLAIMINFO_UI_TELEPORT_SPAWN;
    public Component CLAIMINFO_UI_TITLE_CLAIMINFO;
    public Component CLAIMLIST_UI_CLICK_INFO;
    public Component CLAIMLIST_UI_CLICK_PURCHASE;
    public Component CLAIMLIST_UI_CLICK_RENT;
    public Component CLAIMLIST_UI_SHIFT_LEFT_CHILDREN;
    public Component CLAIMLIST_UI_TITLE;
    public Component CLAIMLIST_UI_TITLE_CHILD_CLAIMS;
    public Component CLAIM_DISABLED_WORLD;
    public Component CLAIM_DISPLAY_NAME_CLEAR;
    public Component CLAIM_FAREWELL_CLEAR;
    public Component CLAIM_GREETING_CLEAR;
    public Component CLAIM_NOT_FOUND;
    public Component CLAIM_NOT_YOURS;
    public Component CLAIM_OWNER_ALREADY;
    public Component CLAIM_RESERVED_NAME;
    public Component COLOR_COMMAND_HELP_DESCRIPTION;
    public Component COLOR_COMMAND_HELP_LABEL;
    public Component COMMAND_CLAIMTITLE_ENTER_CLEARED;
    public Component COMMAND_CLAIMTITLE_EXIT_CLEARED;
    public Component COMMAND_INHERIT_ONLY_CHILD;
    public Component COMMAND_INVALID;
    public Component CREATE_CANCEL;
    public Component CREATE_OVERLAP_SHORT;
    /**
     * The mapping turns every underscore into a hyphen, so FLAG_UI_CLICK_ALLOW reads
     * "flag-ui-click-allow" and a store key that contains an underscore can never be reached.
     */
    public Component FLAG_UI_CLICK_ALLOW;
    public Component FLAG_UI_CLICK_DENY;
    public Component FLAG_UI_HOVER_PARTIAL;
    public Component FLAG_UI_PLUGIN_CANCEL;
    public Component INPUT_ENTER_VALUE;
    public Component INVENTORY_CONFIRM_TITLE;
    public Component INVENTORY_UI_OPTION_LEFT_CLICK_DECREASE;
    public Component INVENTORY_UI_OPTION_RIGHT_CLICK_INCREASE;
    public Component INVENTORY_UI_OPTION_SHIFT_LEFT_CLICK_SET;
    public Component INVENTORY_UI_OPTION_SHIFT_RIGHT_CLICK_RESET;
    public Component INVENTORY_UI_SELECT_FLAG_GROUP;
    public Component INVENTORY_UI_SELECT_FLAG_PRESET;
    public Component INVENTORY_UI_SELECT_OPTION_GROUP;
    public Component INVENTORY_UI_SELECT_OPTION_PRESET;
    public Component INVENTORY_UI_SHIFT_RIGHT_REMOVE;
    public Component LABEL_ABANDON;
    public Component LABEL_ACCESSORS;
    public Component LABEL_ADMIN;
    public Component LABEL_AREA;
    public Component LABEL_ARGUMENTS;
    public Component LABEL_BACK;
    public Component LABEL_BLOCKS;
    public Component LABEL_BUILDERS;
    public Component LABEL_CANCEL;
    public Component LABEL_CLAIM;
    public Component LABEL_CLAIM_GROUP;
    public Component LABEL_CLAN;
    public Component LABEL_COMMAND;
    public Component LABEL_CONFIRM;
    public Component LABEL_CONTAINERS;
    public Component LABEL_CREATE;
    public Component LABEL_CREATED;
    public Component LABEL_CURRENT_PAGE;
    public Component LABEL_DEBUG;
    public Component LABEL_DESCRIPTION;
    public Component LABEL_DETAILS;
    public Component LABEL_DISPLAY_NAME;
    public Component LABEL_ENTER;
    public Component LABEL_EXIT;
    public Component LABEL_EXPIRATION;
    public Component LABEL_FAREWELL;
    public Component LABEL_FLAG;
    public Component LABEL_GREETING;
    public Component LABEL_GROUP;
    public Component LABEL_INFO;
    public Component LABEL_INHERIT;
    public Component LABEL_LIST;
    public Component LABEL_MANAGERS;
    public Component LABEL_NAME;
    public Component LABEL_NEXT;
    public Component LABEL_NONE;
    public Component LABEL_NOTIFICATIONS;
    public Component LABEL_OPTIONS;
    public Component LABEL_OWNER;
    public Component LABEL_PERMISSION;
    public Component LABEL_PLAYER;
    public Component LABEL_PREVIOUS;
    public Component LABEL_PRICE;
    public Component LABEL_PUBLIC;
    public Component LABEL_RAID;
    public Component LABEL_RESIDENTS;
    public Component LABEL_SCHEMATIC;
    public Component LABEL_SNAPSHOT;
    public Component LABEL_SPAWN;
    public Component LABEL_STATUS;
    public Component LABEL_SUBTITLE;
    public Component LABEL_TELEPORTS;
    public Component LABEL_TITLE;
    public Component LABEL_TRUST;
    public Component LABEL_TYPE;
    public Component LABEL_UNKNOWN;
    public Component LABEL_USER;
    public Component LABEL_WORLD;
    public Component LABEL_YES;
    public Component OPTION_UI_NOT_DEFINED;
    public Component PERMISSION_FALSE;
    public Component PERMISSION_FLAG_USE;
    public Component PERMISSION_TRUE;
    public Component PERMISSION_UNDEFINED;
    public Component PLAYERINFO_UI_RENTAL_LIMIT;
    public Component PLOT_MERGE_WARNING;
    public Component PLOT_NO_AVAILABLE_MERGE;
    public Component PLUGIN_EVENT_CANCEL;
    public Component RESIZE_OVERLAP;
    /**
     * Only case and underscores are altered, every other character passes through, so
     * TITLE_MAIN_MENU reads "title-main-menu".
     */
    public Component TITLE_BASIC;
    public Component TITLE_BUY;
    public Component TITLE_DETAILS;
    public Component TITLE_ID;
    public Component TITLE_JOIN;
    public Component TITLE_MAIN_MENU;
    public Component TITLE_NO;
    public Component TITLE_OFF;
    public Component TITLE_ON;
    public Component TITLE_RENT;
    public Component TITLE_SUBDIVISION;
    public Component TITLE_TOWN;
    public Component TITLE_UNJOIN;
    public Component TITLE_WIKI;
    public Component UI_CLICK_ADD;
    public Component UI_CLICK_CONFIRM;
    public Component UI_CLICK_TO_SET;
    public Component UI_CONFLICT_DATA;

    /**
     * Returns the single instance; the field is final, so it never changes.
     */
    public static MessageCache getInstance() {
        return instance;
    }

    /**
     * Walks the public fields getFields reports, including public inherited ones, and assigns each
     * instance Component field the message of its derived key; the private instance field is not
     * among them.
     */
    public void loadCache(MessageStorage messages) {
        for (Field field : MessageCache.class.getFields()) {
            // Static fields and fields of any other type are skipped; the test is exact, so a
            // field declared as a subtype or supertype of Component would not be loaded.
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != Component.class) {
                continue;
            }
            try {
                // Locale.ROOT keeps the key the same on any server locale; with a Turkish default,
                // for instance, "I" would lower-case to a dotless i and miss the key.
                field.set(this, messages.getMessage(field.getName().toLowerCase(Locale.ROOT).replace('_', '-')));
            } catch (IllegalAccessException e) {
                // Public non-final fields are writable by reflection, so this is not expected; if
                // it happens the load stops and fields not yet reached keep their old values.
                throw new IllegalStateException(e);
            }
        }
    }
}
