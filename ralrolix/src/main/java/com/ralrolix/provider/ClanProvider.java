package com.ralrolix.provider;

/**
 * A clan plug-in's view of its clans, for trusting clans in claims.
 */
public interface ClanProvider {

    /**
     * The clan with that tag, or null when there is none.
     */
    Object getClan(String tag);
}
