package com.ralrolix.api.data;

/**
 * Data a clan plug-in keeps on a claim. No clan plug-in is supported yet, so claims hold none.
 */
public interface ClanData {
}
