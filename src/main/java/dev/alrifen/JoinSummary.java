/*
 * When group_summary is enabled (the default), each join schedules a one-time message listing the
 * voice groups online players are in. Players hidden from the newcomer and hidden groups are
 * skipped. The header counts members; each group gets a row with a hover showing type and flags.
 * Groups without a password also get a clickable join button. Nothing is sent if the voice chat
 * API is unavailable, the player has left, or no members were counted.
 */
package dev.alrifen;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Once-per-join summary of the visible voice groups in use on the server. */
final class JoinSummary implements Listener {
    private final AlriFenPlugin plugin;

    JoinSummary(AlriFenPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("group_summary", true)) {
            return;
        }
        Player player = event.getPlayer();
        // Sent one second (20 ticks) after joining.
        Bukkit.getScheduler().runTaskLater(plugin, () -> send(player), 20L);
    }

    private void send(Player joining) {
        VoicechatServerApi api = plugin.voicechat();
        // The one-second delay leaves time for the player to disconnect, so online status is
        // checked again.
        if (api == null || !joining.isOnline()) {
            return;
        }
        Messages messages = plugin.messages();
        // LinkedHashMap keeps each group at the position where its first member was seen, and
        // putIfAbsent stops duplicate rows.
        Map<UUID, Group> groups = new LinkedHashMap<>();
        int memberCount = 0;
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (Visibility.isHidden(joining, online)) {
                continue;
            }
            VoicechatConnection connection = api.getConnectionOf(online.getUniqueId());
            if (connection == null || !connection.isInGroup()) {
                continue;
            }
            Group group = connection.getGroup();
            if (group == null || group.isHidden()) {
                continue;
            }
            // Counts players, not groups. Three players across two groups gives a header count of
            // 3 and two rows.
            memberCount++;
            groups.putIfAbsent(group.getId(), group);
        }
        if (memberCount == 0) {
            return;
        }
        joining.sendMessage(messages.render(messages.template("summary_header"),
                "count", String.valueOf(memberCount)));
        for (Group group : groups.values()) {
            String flags = group.hasPassword() ? ", password" : "";
            Component row = messages.render(messages.template("summary_entry"),
                    "group", group.getName())
                    .hoverEvent(HoverEvent.showText(messages.render(messages.template("summary_entry_hover"),
                            "type", SvcHook.typeName(group.getType()), "flags", flags)));
            // The button is added only for groups without a password. It runs "/voicechat join
            // <group id>" as the joining player when clicked.
            if (!group.hasPassword()) {
                Component join = messages.render(messages.template("summary_join"))
                        .clickEvent(ClickEvent.runCommand("/voicechat join " + group.getId()))
                        .hoverEvent(HoverEvent.showText(messages.render(messages.template("summary_join_hover"),
                                "group", group.getName())));
                row = row.append(Component.text(" ")).append(join);
            }
            joining.sendMessage(row);
        }
    }
}
