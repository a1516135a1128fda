package com.ralrolix.api.permission.option.type;

/**
 * Value type of an option: a game mode a player is given in a claim.
 */
public interface GameModeType {
}
