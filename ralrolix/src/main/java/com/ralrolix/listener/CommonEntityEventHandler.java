package com.ralrolix.listener;

import com.ralrolix.api.permission.option.Options;
import com.ralrolix.api.permission.option.type.WeatherType;
import com.ralrolix.api.permission.option.type.WeatherTypes;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionUser;

import org.bukkit.entity.Player;

/**
 * Applies the claim options that act on a player while in a claim.
 */
public class CommonEntityEventHandler {

    private static final CommonEntityEventHandler instance = new CommonEntityEventHandler();

    public static CommonEntityEventHandler getInstance() {
        return instance;
    }

    /**
     * Gives the player the weather set by the player-weather option of the claim entered, or the
     * server's weather where it is undefined. Unless forced, nothing is done when the claim stays
     * the same.
     */
    public void checkPlayerWeather(GDPermissionUser user, GDClaim fromClaim, GDClaim toClaim, boolean force) {
        final Player player = user.getOnlinePlayer();
        if (player == null || (!force && fromClaim == toClaim)) {
            return;
        }

        final WeatherType weatherType = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(WeatherType.class), user, Options.PLAYER_WEATHER, toClaim);
        if (weatherType == WeatherTypes.CLEAR) {
            player.setPlayerWeather(org.bukkit.WeatherType.CLEAR);
        } else if (weatherType == WeatherTypes.DOWNFALL) {
            player.setPlayerWeather(org.bukkit.WeatherType.DOWNFALL);
        } else {
            player.resetPlayerWeather();
        }
    }
}
