/*
 * Names a flag and derives its permission node by prefixing ralrolix.flag., so a flag named
 * block-break checks ralrolix.flag.block-break.
 */
package com.ralrolix.permission.flag;

import com.ralrolix.api.permission.flag.Flag;

public class GDFlag implements Flag {

    private final String name;

    public GDFlag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPermission() {
        return "ralrolix.flag." + this.name;
    }
}
