/*
 * Values of Options.PLAYER_WEATHER, which defaults to UNDEFINED.
 */
package com.ralrolix.api.permission.option.type;

public enum WeatherTypes implements WeatherType {
    UNDEFINED,
    CLEAR,
    DOWNFALL
}
