/*
 * A trust level a claim can grant to players or groups.
 */
package com.ralrolix.api.claim;

public interface TrustType {

    String getName();
}
