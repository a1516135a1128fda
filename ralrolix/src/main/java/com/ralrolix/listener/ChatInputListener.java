/*
 * Routes a chat line to the player's pending prompt instead of chat: the text is stored in the
 * player's data, then the prompt runs on a scheduled task.
 */
package com.ralrolix.listener;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.cache.PermissionHolderCache;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Hands the next chat line of a player with a pending prompt to that prompt instead of the chat.
 */
public class ChatInputListener implements Listener {

    /**
     * Lowest priority runs this before other chat handlers, and lines already cancelled elsewhere
     * are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();
        final GDPlayerData playerData = PermissionHolderCache.getInstance().getOrCreateUser(player).getInternalPlayerData();
        // With no pending prompt the line goes to chat as usual.
        if (playerData.commandConsumer == null) {
            return;
        }
        // Cancelling keeps the prompt answer from being broadcast.
        event.setCancelled(true);
        playerData.commandInput = event.getMessage();
        // The chat event is async, so the prompt runs through the scheduler for this player rather
        // than here.
        RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
            // Checked again because the prompt may be cleared before the task runs.
            if (playerData.commandConsumer != null) {
                playerData.commandConsumer.accept(player);
            }
        });
    }
}
