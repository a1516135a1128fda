/*
 * Option values: the four game modes plus UNDEFINED.
 */
package com.ralrolix.api.permission.option.type;

public enum GameModeTypes implements GameModeType {
    UNDEFINED,
    ADVENTURE,
    CREATIVE,
    SURVIVAL,
    SPECTATOR
}
