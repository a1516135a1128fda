package com.ralrolix.api.gui;

/**
 * A display flag of a menu icon, such as hiding the item's attributes.
 */
public interface IconFlag {

    String getName();
}
