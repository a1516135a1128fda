/*
 * The config section for claim visuals, filled by Configurate's object mapper from the
 * hide-borders key, with false kept when the key is absent.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class VisualCategory extends ConfigCategory {

    @Setting("hide-borders")
    @Comment("Whether to hide the block borders of claim visuals when WorldEdit CUI shows them. (Default: false)")
    public boolean hideBorders = false;
}
