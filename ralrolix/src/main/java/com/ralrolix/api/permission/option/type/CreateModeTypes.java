/*
 * Values of the claim creation mode: unset, by area, or by volume.
 */
package com.ralrolix.api.permission.option.type;

public enum CreateModeTypes implements CreateModeType {
    UNDEFINED,
    AREA,
    VOLUME
}
