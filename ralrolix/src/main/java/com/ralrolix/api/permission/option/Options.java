package com.ralrolix.api.permission.option;

import com.ralrolix.api.permission.option.type.WeatherType;
import com.ralrolix.api.permission.option.type.WeatherTypes;
import com.ralrolix.permission.option.GDOption;

import java.util.Arrays;
import java.util.List;

/**
 * The options and their defaults, used where no value is stored.
 */
public final class Options {

    // Days a basic claim may stay inactive before it expires; 0 or less never expires.
    public static final Option<Integer> EXPIRATION = new GDOption<>("expiration", Integer.class, 14);
    public static final Option<Boolean> RAID = new GDOption<>("raid", Boolean.class, false);
    // The default levels are the world's height limits (callers replace them with the world's own).
    public static final Option<Integer> MIN_LEVEL = new GDOption<>("min-level", Integer.class, -64);
    public static final Option<Integer> MAX_LEVEL = new GDOption<>("max-level", Integer.class, 319);
    // 0 means no limit on a claim's height.
    public static final Option<Integer> MIN_SIZE_Y = new GDOption<>("min-size-y", Integer.class, 0);
    public static final Option<Integer> MAX_SIZE_Y = new GDOption<>("max-size-y", Integer.class, 0);
    public static final Option<Double> ABANDON_RETURN_RATIO = new GDOption<>("abandon-return-ratio", Double.class, 1.0);
    public static final Option<WeatherType> PLAYER_WEATHER = new GDOption<>("player-weather", WeatherType.class, WeatherTypes.UNDEFINED);
    public static final Option<Double> TAX_RATE = new GDOption<>("tax-rate", Double.class, 0.0);
    // Snapshot limits: 0 means no limit, a negative value allows none.
    public static final Option<Integer> MAX_SNAPSHOT_CLAIM = new GDOption<>("max-snapshot-claim", Integer.class, 5);
    public static final Option<Integer> MAX_SNAPSHOT_USER = new GDOption<>("max-snapshot-user", Integer.class, 5);
    // -1 means no limit.
    public static final Option<Integer> MAX_CLAIMABLE_BLOCKS = new GDOption<>("max-claimable-blocks", Integer.class, -1);
    // Money one claim block costs in economy mode.
    public static final Option<Double> ECONOMY_BLOCK_COST = new GDOption<>("economy-block-cost", Double.class, 1.0);
    // Claim blocks, creation and rental limits (-1 means none), block sell price.
    public static final Option<Integer> INITIAL_BLOCKS = new GDOption<>("initial-blocks", Integer.class, 0);
    public static final Option<Integer> BLOCKS_ACCRUED_PER_HOUR = new GDOption<>("blocks-accrued-per-hour", Integer.class, 120);
    public static final Option<Integer> MAX_ACCRUED_BLOCKS = new GDOption<>("max-accrued-blocks", Integer.class, 80000);
    public static final Option<Integer> CREATE_LIMIT = new GDOption<>("create-limit", Integer.class, -1);
    public static final Option<Integer> RENT_LIMIT = new GDOption<>("rent-limit", Integer.class, -1);
    public static final Option<Double> ECONOMY_BLOCK_SELL_RETURN = new GDOption<>("economy-block-sell-return", Double.class, 0.5);

    private static final List<Option<?>> ALL = Arrays.asList(EXPIRATION, RAID, MIN_LEVEL, MAX_LEVEL, MIN_SIZE_Y, MAX_SIZE_Y,
            ABANDON_RETURN_RATIO, PLAYER_WEATHER, TAX_RATE, MAX_SNAPSHOT_CLAIM, MAX_SNAPSHOT_USER, MAX_CLAIMABLE_BLOCKS,
            ECONOMY_BLOCK_COST, INITIAL_BLOCKS, BLOCKS_ACCRUED_PER_HOUR, MAX_ACCRUED_BLOCKS, CREATE_LIMIT, RENT_LIMIT,
            ECONOMY_BLOCK_SELL_RETURN);

    private Options() {
    }

    /**
     * The option of that name, or null.
     */
    public static Option<?> getOption(String name) {
        for (Option<?> option : ALL) {
            if (option.getName().equalsIgnoreCase(name)) {
                return option;
            }
        }
        return null;
    }
}
