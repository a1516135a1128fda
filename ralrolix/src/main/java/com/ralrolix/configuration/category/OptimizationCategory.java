/*
 * Holds the optimization options that Configurate's object mapper reads from and writes to the
 * config file, with each public field bound to the key in its @Setting and the @Comment text
 * written beside it. Field initializers supply the defaults. The options fall into three groups:
 * async switches, cache lifetimes in seconds, and boolean ignore flags. The class has no methods,
 * so other code reads the fields directly after the category is loaded.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class OptimizationCategory {

    /**
     * Users are told to turn both async switches off if thread issues appear, so code reading them
     * has to work with either value.
     */
    @Setting(value = "async-player-claim-visuals")
    @Comment("Whether to process player claim visuals async for performance. (Default: true)\n"
            + "Note: If you encounter any async thread issues, disable this setting.")
    public boolean asyncPlayerClaimVisuals = true;

    /**
     * This switch is independent of the claim-visuals switch above, so tool actions can run
     * synchronously while visuals stay async, or the other way round.
     */
    @Setting(value = "async-claim-tool-actions")
    @Comment("Whether to process player claim tool actions async for performance. (Default: true)\n"
            + "Note: If you encounter any async thread issues, disable this setting.")
    public boolean asyncClaimToolActions = true;

    /**
     * Expiration values are in seconds. Renaming a Java field keeps existing files working.
     * Changing a key string instead leaves the old entry unread, and the default applies.
     */
    @Setting(value = "cache-entity-damage-expiration")
    @Comment("Controls the amount of time, in seconds, for the permission cache of all entity damage actions in world. If the cache is "
            + "accessed before expiration then the time is reset. (Default: 5)\n"
            + "Note: Setting this too high may result in wrong entity damage permission results.")
    public int cacheEntityDamageExpiration = 5;

    /**
     * The in-file comment says each access before expiry resets the timer. With the default of 5,
     * a spawn check repeated every 2 seconds keeps its cached result for as long as the repetition
     * continues.
     */
    @Setting(value = "cache-entity-spawn-expiration")
    @Comment("Controls the amount of time, in seconds, for the permission cache of all entity spawn actions in world. If the cache is "
            + "accessed before expiration then the time is reset. (Default: 5)\n"
            + "Note: Setting this too high may result in wrong entity spawn permission results.")
    public int cacheEntitySpawnExpiration = 5;

    /**
     * At 3 seconds this is shorter than the damage and spawn lifetimes. Its text places it after
     * those special caches, so a general lookup only uses this cache once they have not already
     * answered.
     */
    @Setting(value = "cache-permission-lookup-expiration")
    @Comment("Controls the amount of time, in seconds, for the permission lookup cache of all actions in world. If the cache is "
            + "accessed before expiration then the time is reset. (Default: 3)\n"
            + "Note: This cache will occur after special caches such as entity damage, explosions, and physics.\n"
            + "Note: Setting this too high may result in players not seeing proper results with their actions.")
    public int cachePermissionLookupExpiration = 3;

    /**
     * At 60 seconds this is the longest lifetime here. Because access resets the timer, a player
     * acting every 30 seconds keeps the same cached highest trust until they stay idle for a full
     * minute.
     */
    @Setting(value = "cache-player-highest-trust")
    @Comment("Controls the amount of time, in seconds, for the playerdata lookup cache of highest claim trust. If the cache is "
            + "accessed before expiration then the time is reset. (Default: 60)\n"
            + "Note: Setting this too high may result in players not seeing proper results with their actions.")
    public int cachePlayerHighestTrustExpiration = 60;

    /**
     * Unlike the damage, spawn and lookup entries, this entry's text does not describe a timer
     * reset on access. It notes that redstone-like blocks tend to stay cached longer because of
     * repeated calls.
     */
    @Setting(value = "cache-physics-tracking-expiration")
    @Comment("Controls the amount of time, in seconds, for the permission cache of all block physic changes in world. (Default: 5)\n"
            + "Note: Blocks such as redstone will usually cache longer due to the repeated calls made.\n"
            + "Note: Setting this too high may result in players not being tracked properly during block changes.")
    public int cachePhysicsTrackingExpiration = 5;

    /**
     * The key uses a lowercase "db" segment while the field uses "Db". Only the key string is
     * matched against the file.
     */
    @Setting(value = "cache-db-player-claim-block-lookup-expiration")
    @Comment("Controls the amount of time, in seconds, for db cache of player claim block lookups. (Default: 5)\n"
        + "Note: Setting this too high may result in players not getting accurate claim block counts.")
    public int cacheDbPlayerClaimBlockLookupExpiration = 5;

    /**
     * From here on the keys drop the ignore prefix that the field names carry. True means the
     * event is ignored, not that it is enabled.
     */
    @Setting(value = "dispenser-item-spawns")
    @Comment("Controls whether dispener item spawns are ignored. (Default: true)")
    public boolean ignoreDispenserItemSpawns = true;
    
    /**
     * This covers pickups by non-player entities only. Player pickups are not governed by this
     * flag.
     */
    @Setting(value = "entity-item-pickup-non-player")
    @Comment("Controls whether entity item pickups made by non-players are ignored. (Default: true)")
    public boolean ignoreEntityItemPickupNonPlayer = true;

    /**
     * This applies when both the source and the target are living passive entities, as in the
     * two-animal example.
     */
    @Setting(value = "entity-damage-living-passive")
    @Comment("Controls whether entity damage events that contain both a source/target living passive entity, such as two animals fighting, are ignored. (Default: true)")
    public boolean ignoreEntityDamageLivingPassive = true;

    /**
     * Monster-versus-monster damage is covered here. Monster-versus-other-entity damage is covered
     * by the next flag.
     */
    @Setting(value = "entity-damage-monster")
    @Comment("Controls whether entity damage events that contain both a source/target monster are ignored. (Default: true)")
    public boolean ignoreEntityDamageMonster = true;

    /**
     * Players are excluded from "other", so monster damage involving a player falls under the two
     * monster/player flags further down.
     */
    @Setting(value = "entity-damage-monster-other")
    @Comment("Controls whether entity damage events that contain a monster and other entity, except players, are ignored. (Default: true)")
    public boolean ignoreEntityDamageMonsterOther = true;

    /**
     * This is the passive-target counterpart of the monster-target flag below. Both cover an
     * entity or block source hitting the target.
     */
    @Setting(value = "entity-damage-source-living-passive")
    @Comment("Controls whether entity damage source or block that target a living passive are ignored. (Default: true)")
    public boolean ignoreEntityDamageSourceLivingPassive = true;

    /**
     * This matches the previous flag but applies when the target is a monster.
     */
    @Setting(value = "entity-damage-source-monster")
    @Comment("Controls whether entity damage source or block that target a monster are ignored. (Default: true)")
    public boolean ignoreEntityDamageSourceMonster = true;

    /**
     * This covers entity-to-block interaction and defaults to ignored.
     */
    @Setting(value = "entity-interact-block")
    @Comment("Controls whether an entity interacting with a block is ignored. (Default: true)")
    public boolean ignoreEntityInteractBlock = true;

    /**
     * This is the only ignore flag defaulting to false. Monster damage against players in claims
     * can only be blocked while it is not ignored.
     */
    @Setting(value = "monster-player-damage")
    @Comment("Controls whether monster attacks against a player are ignored. (Default: false)\n"
            + "Note: This does not include explosion damage.\n"
            + "Note: If you need to prevent damage from monsters in claims then this should remain false.")
    public boolean ignoreMonsterPlayerDamage = false;

    /**
     * This is the opposite direction of monster-player-damage. With the defaults, a player hitting
     * a monster is ignored, while a monster hitting a player is still processed.
     */
    @Setting(value = "player-monster-damage")
    @Comment("Controls whether player attacks against a monster are ignored. (Default: true)\n"
            + "Note: This does not include explosion damage.")
    public boolean ignorePlayerMonsterDamage = true;

    /**
     * Falls by players are outside this flag.
     */
    @Setting(value = "fall-non-player")
    @Comment("Controls whether non-player falls are ignored. (Default: true)")
    public boolean ignoreNonPlayerFalls = true;

    /**
     * The in-file note limits this to blocks broken by a player.
     */
    @Setting(value = "block-item-drops")
    @Comment("Controls whether to ignore item drops from block sources. (Default: true)\n"
            + "Note: This is only triggered when a player breaks a block.")
    public boolean ignoreBlockItemDrops = true;

    /**
     * The field name drops the "drop" wording that the key carries.
     */
    @Setting(value = "xp-orb-drop")
    @Comment("Controls whether experience orbs are ignored when dropped. (Default: true)")
    public boolean ignoreXpOrbs = true;

    /**
     * The wilderness spawn and flow flags default to true. Set one false to have that activity
     * checked in wilderness.
     */
    @Setting(value = "wilderness-ambient-spawns")
    @Comment("Controls whether ambient spawns, such as bats, are ignored in wilderness. (Default: true)\n"
            + "Note: If you want to control aquatic spawns in wilderness, set this to false.")
    public boolean ignoreWildernessAmbientSpawns = true;

    /**
     * With the default true, animal spawns outside claims are not processed.
     */
    @Setting(value = "wilderness-animal-spawns")
    @Comment("Controls whether animal spawns, such as pigs, are ignored in wilderness. (Default: true)\n"
            + "Note: If you want to control animal spawns in wilderness, set this to false.")
    public boolean ignoreWildernessAnimalSpawns = true;

    /**
     * This is the aquatic counterpart of the animal and monster wilderness flags.
     */
    @Setting(value = "wilderness-aquatic-spawns")
    @Comment("Controls whether aquatic spawns, such as squids, are ignored in wilderness. (Default: true)\n"
            + "Note: If you want to control aquatic spawns in wilderness, set this to false.")
    public boolean ignoreWildernessAquaticSpawns = true;

    /**
     * Setting this false makes monster spawns in wilderness go through the normal checks.
     */
    @Setting(value = "wilderness-monster-spawns")
    @Comment("Controls whether monster spawns, such as creepers, are ignored in wilderness. (Default: true)\n"
            + "Note: If you want to control monster spawns in wilderness, set this to false.")
    public boolean ignoreWildernessMonsterSpawns = true;

    /**
     * This flag covers liquid flow rather than a spawn type, but follows the same
     * true-means-ignored rule.
     */
    @Setting(value = "wilderness-liquid-flow")
    @Comment("Controls whether liquid flow is ignored in wilderness. (Default: true)\n"
            + "Note: If you want to control liquid flow in wilderness, set this to false.")
    public boolean ignoreWildernessLiquidFlow = true;
}
