package com.ralrolix.api.permission.option.type;

/**
 * Value type of an option: the weather a player sees in a claim.
 */
public interface WeatherType {
}
