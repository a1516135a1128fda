/*
 * Defines the claim attributes as constants, each built once when the class loads and then shared
 * as a public static final instance. One is named temp_claim; the others cover a plot container, a
 * merged plot, and merging in each of four directions.
 */
package com.ralrolix.claim;

import com.ralrolix.api.claim.ClaimAttribute;

/**
 * Contains all {@link ClaimAttribute}s that are available.
 */
public class GDClaimAttributes {

    /**
     * Each attribute pairs a short name with an id namespaced under ralrolix.
     */
    public static final ClaimAttribute ATTRIBUTE_TEMP_CLAIM = ClaimAttribute.builder()
            .name("temp_claim").id("ralrolix:temp_claim").build();

    public static final ClaimAttribute ATTRIBUTE_PLOT_CONTAINER = ClaimAttribute.builder()
            .name("plot_container").id("ralrolix:plot_container").build();
	
    public static final ClaimAttribute ATTRIBUTE_PLOT_MERGED = ClaimAttribute.builder()
            .name("plot_merged").id("ralrolix:plot_merged").build();

    /**
     * The four directional merge attributes follow the same pattern and differ only in the
     * direction suffix, which the name and the id share.
     */
    public static final ClaimAttribute ATTRIBUTE_PLOT_MERGED_NORTH = ClaimAttribute.builder()
            .name("plot_merged_north").id("ralrolix:plot_merged_north").build();

    public static final ClaimAttribute ATTRIBUTE_PLOT_MERGED_SOUTH = ClaimAttribute.builder()
            .name("plot_merged_south").id("ralrolix:plot_merged_south").build();

    public static final ClaimAttribute ATTRIBUTE_PLOT_MERGED_WEST = ClaimAttribute.builder()
            .name("plot_merged_west").id("ralrolix:plot_merged_west").build();

    public static final ClaimAttribute ATTRIBUTE_PLOT_MERGED_EAST = ClaimAttribute.builder()
            .name("plot_merged_east").id("ralrolix:plot_merged_east").build();

}
