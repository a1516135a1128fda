/*
 * Claims the 16 by 16 block column of the player's current chunk as a basic claim owned by the
 * player, from the world's minimum to its maximum height. It reports the builder's result: success
 * with the claim type, an overlap with the outlines of the claim in the way, or any other failure
 * by its result type name.
 */
package com.ralrolix.command;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.internal.util.NMSUtil;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.kyori.adventure.text.Component;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Player;

import java.util.HashSet;
import java.util.Set;

@CommandAlias("%griefdefender")
@CommandPermission("ralrolix.user.claim.create.base")
public class CommandClaimCreateChunk extends BaseCommand {

    @Description("Claims the chunk you stand in.")
    @Subcommand("claim create chunk")
    public void execute(Player player) {
        final World world = player.getWorld();
        final Chunk chunk = player.getLocation().getChunk();
        // Shifting by 4 turns a chunk coordinate into its first block coordinate and keeps the
        // sign. Chunk 3 starts at block 48 and spans 48 to 63; chunk -1 starts at -16 and spans
        // -16 to -1.
        final int x = chunk.getX() << 4;
        final int z = chunk.getZ() << 4;
        // Both corners are inclusive, hence x + 15 and z + 15 for 16 blocks a side.
        final ClaimResult result = RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                .source(player)
                .world(world.getUID())
                .type(ClaimTypes.BASIC)
                .bounds(new Vector3i(x, NMSUtil.getInstance().getWorldMinHeight(world), z),
                        new Vector3i(x + 15, NMSUtil.getInstance().getWorldMaxHeight(world), z + 15))
                .owner(player.getUniqueId())
                .build();
        if (result.successful()) {
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("create-success",
                    ImmutableMap.of("type", ((GDClaim) result.getClaim()).getFriendlyNameType(true))));
        } else if (result.getResultType() == ClaimResultType.OVERLAPPING_CLAIM) {
            RalroLixPlugin.sendMessage(player, MessageCache.getInstance().CREATE_OVERLAP_SHORT);
            // On an overlap the result's claim is the one in the way. It is wrapped in a set
            // because showOverlapClaims takes several, and its outline is drawn at the player's
            // block height.
            final Set<Claim> claims = new HashSet<>();
            claims.add(result.getClaim());
            CommandHelper.showOverlapClaims(player, claims, player.getLocation().getBlockY());
        } else {
            // The reason is the enum constant's name as written, shown as plain text.
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("create-failed-result",
                    ImmutableMap.of("reason", Component.text(result.getResultType().name()))));
        }
    }
}
