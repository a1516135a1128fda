package com.ralrolix.api.permission.option.type;

/**
 * Value type of an option: how a new claim's blocks are counted: by area or by volume.
 */
public interface CreateModeType {
}
