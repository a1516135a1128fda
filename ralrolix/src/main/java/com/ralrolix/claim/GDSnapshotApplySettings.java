package com.ralrolix.claim;

import com.ralrolix.api.claim.ApplyType;
import com.ralrolix.api.claim.ApplyTypes;
import com.ralrolix.api.claim.SnapshotApplySettings;

/**
 * The default way to apply a snapshot: the claim's permissions and options are replaced.
 */
public class GDSnapshotApplySettings implements SnapshotApplySettings {

    @Override
    public ApplyType getOptionApplyType() {
        return ApplyTypes.REPLACE;
    }

    @Override
    public ApplyType getPermissionApplyType() {
        return ApplyTypes.REPLACE;
    }
}
