package com.ralrolix.provider;

import com.ralrolix.api.Tristate;
import com.ralrolix.api.permission.Context;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.permission.GDPermissionHolder;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps permission values and option values per holder under context sets. Persistent values are
 * saved, transient ones live until the plug-in stops.
 */
public interface PermissionProvider {

    enum PermissionDataType {
        /**
         * The holder's own saved values.
         */
        USER_PERSISTENT,
        PERSISTENT,
        TRANSIENT
    }

    /**
     * The value stored for exactly this context set, UNDEFINED when none is.
     */
    Tristate getPermissionValue(GDPermissionHolder holder, String permission, Set<Context> contexts, PermissionDataType type);

    /**
     * Stores the value for exactly this context set; UNDEFINED removes it.
     */
    void setPermissionValue(GDPermissionHolder holder, String permission, Tristate value, Set<Context> contexts, PermissionDataType type);

    /**
     * The first value stored for exactly this context set, or null.
     */
    String getOptionValue(GDPermissionHolder holder, String option, Set<Context> contexts, PermissionDataType type);

    /**
     * Stores the value for exactly this context set; null removes it.
     */
    void setOptionValue(GDPermissionHolder holder, String option, String value, Set<Context> contexts, PermissionDataType type);

    /**
     * Copies of every holder's persistent permissions whose contexts hold the claim's context, by
     * holder identifier.
     */
    Map<String, Map<Set<Context>, Map<String, Boolean>>> getAllPermanentClaimPermissions(GDClaim claim);

    Map<String, Map<Set<Context>, Map<String, List<String>>>> getAllPermanentClaimOptions(GDClaim claim);

    /**
     * Removes every persistent permission whose contexts hold the claim's context.
     */
    void clearPermissions(GDClaim claim);

    void clearOptions(GDClaim claim);

    /**
     * Stores the holder's persistent values for each context set of the map, replacing what that
     * context set held.
     */
    void setPermissionMap(GDPermissionHolder holder, Map<Set<Context>, Map<String, Boolean>> permissions);

    void setOptionMap(GDPermissionHolder holder, Map<Set<Context>, Map<String, List<String>>> options);

    /**
     * Whether any persistent or transient value is stored for the holder identifier.
     */
    boolean hasHolder(String identifier);
}
