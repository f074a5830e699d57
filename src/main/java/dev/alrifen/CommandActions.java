/*
 * Implements each subcommand of the persistent group command, and all feedback goes out as
 * Messages templates with alternating placeholder/value pairs. Actions read and change the
 * plugin's GroupStore and call requestSave after every change. The voice chat server API is
 * fetched from the plugin on each call, and most actions that need it report it unavailable and
 * stop when it is null. Running groups are found by scanning online players' connections, so a
 * group nobody is in cannot be found that way. Editing a persistent group tears down its live
 * group and rebuilds it, moving members out and back in.
 */
package dev.alrifen;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The command behaviour, one method per subcommand.
 */
final class CommandActions {

    /** Fallback instant group range when the configured default is missing or invalid. */
    private static final double DEFAULT_RANGE = 128.0;

    /** Fallback maximum instant group range when the configured one is missing or invalid. */
    private static final double DEFAULT_MAX_RANGE = 256.0;

    /**
     * Shown by editGroup whenever the property or its value is not accepted; unlike the range
     * fallbacks it is package-visible.
     */
    static final String EDIT_USAGE =
            "/persistentgroup edit <group> <name|type|hidden|password> <value>";

    private final AlriFenPlugin plugin;
    private final GroupStore store;
    private final Messages messages;

    /**
     * The store and messages are fetched once here, while the voice chat API is asked for again on
     * every action.
     */
    CommandActions(AlriFenPlugin plugin) {
        this.plugin = plugin;
        this.store = plugin.store();
        this.messages = plugin.messages();
    }

    // ------------------------------------------------------------------
    // General
    // ------------------------------------------------------------------

    void reload(CommandSender sender) {
        // The confirmation is sent only after loadSettings returns normally.
        plugin.loadSettings();
        msg(sender, "reloaded");
    }

    void info(CommandSender sender) {
        VoicechatServerApi api = plugin.voicechat();
        msg(sender, "info_header", "version", plugin.getPluginMeta().getVersion());
        msg(sender, api == null ? "info_voicechat_offline" : "info_voicechat_online");

        // Counts saved groups that the API currently reports by id; it stays 0 when the API is
        // offline, so the output reads e.g. saved 3, live 0.
        int live = 0;
        if (api != null) {
            for (SavedGroup group : store.all()) {
                if (api.getGroup(group.id()) != null) {
                    live++;
                }
            }
        }
        msg(sender, "info_persistent",
                "saved", String.valueOf(store.size()),
                "live", String.valueOf(live));

        // A null from store.get is reported as having no global auto-join target.
        SavedGroup auto = store.get(store.globalAutoJoin());
        if (auto == null) {
            msg(sender, "info_autojoin_none");
        } else {
            msg(sender, "info_autojoin",
                    "group", auto.name(),
                    "force", store.forceGlobalAutoJoin() ? ", forced" : "");
        }

        // The forced type is lowercased with Locale.ROOT for display only.
        msg(sender, "info_forced_type", "type", plugin.forcedType().toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------
    // Temporary + persistent groups
    // ------------------------------------------------------------------

    void groups(CommandSender sender) {
        VoicechatServerApi api = plugin.voicechat();
        if (api == null) {
            unavailable(sender);
            return;
        }

        // One pass over the online players: remember each group that at least one of
        // them is in, and how many are in it.
        Map<UUID, Group> groups = new LinkedHashMap<>();
        // Every key put into groups also gets a count here, so members.get below never returns
        // null for a listed group.
        Map<UUID, Integer> members = new HashMap<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            VoicechatConnection connection = api.getConnectionOf(player.getUniqueId());
            if (connection == null || !connection.isInGroup()) {
                continue;
            }
            Group group = connection.getGroup();
            if (group == null) {
                continue;
            }
            // putIfAbsent keeps the first Group object seen for an id, while merge adds one per
            // member, e.g. three players in one group give a count of 3.
            groups.putIfAbsent(group.getId(), group);
            members.merge(group.getId(), 1, Integer::sum);
        }
        if (groups.isEmpty()) {
            msg(sender, "groups_none");
            return;
        }

        msg(sender, "groups_header", "count", String.valueOf(groups.size()));
        // Sorting lowercases with Locale.ROOT, so "alpha" is listed before "Beta" regardless of
        // case.
        groups.values().stream()
                .sorted(Comparator.comparing(g -> g.getName().toLowerCase(Locale.ROOT)))
                .forEach(group -> {
                    // Each flag starts with a comma and space so the template can append the
                    // string directly; with no flags it is empty, otherwise e.g. ", hidden,
                    // persistent".
                    String flags = (group.isHidden() ? ", hidden" : "")
                            + (group.hasPassword() ? ", password" : "")
                            + (group.isPersistent() ? ", persistent" : "");
                    Component line = messages.component("groups_entry",
                            "group", group.getName(),
                            "type", SvcHook.typeName(group.getType()),
                            "flags", flags,
                            "members", String.valueOf(members.get(group.getId())),
                            "id", group.getId().toString());
                    // Clicking the line copies the group id.
                    sender.sendMessage(copyable(line, group.getId().toString()));
                });
    }

    /**
     * A null requestedRange means no range argument was given.
     */
    void instant(CommandSender sender, Double requestedRange) {
        if (!(sender instanceof Player player)) {
            playerOnly(sender);
            return;
        }
        VoicechatServerApi api = plugin.voicechat();
        if (api == null) {
            unavailable(sender);
            return;
        }

        // A requested range overrides the configured default for this one call; a
        // requested range above the configured maximum is refused.
        double maxRange = maxInstantRange();
        double range;
        if (requestedRange == null) {
            range = plugin.getConfig().getDouble("default_instant_group_range", DEFAULT_RANGE);
            // An invalid configured default (NaN, infinite or below 1) falls back to 128 before
            // clamping: configured 0 gives 128, configured 500 with max 256 gives 256, and 128
            // with max 64 gives 64.
            if (!Double.isFinite(range) || range < 1.0) {
                range = DEFAULT_RANGE;
            }
            range = Math.min(range, maxRange);
        } else {
            // An explicit range is never clamped, only refused: 300 with max 256 is rejected, and
            // formatNumber shows the limit as "256".
            range = requestedRange;
            if (!Double.isFinite(range) || range < 1.0) {
                msg(sender, "invalid_range");
                return;
            }
            if (range > maxRange) {
                msg(sender, "range_too_large", "max", formatNumber(maxRange));
                return;
            }
        }

        // A null connection means the executor is not connected to voice chat, which is reported
        // the same way as an offline API.
        VoicechatConnection own = api.getConnectionOf(player.getUniqueId());
        if (own == null) {
            unavailable(sender);
            return;
        }

        // Join the executor's current group when it has one, otherwise create an open
        // group with the configured instant group name.
        Group target = own.isInGroup() ? own.getGroup() : null;
        boolean created = false;
        if (target == null) {
            // Any runtime exception from the builder is reported as an invalid configured name;
            // created stays false on that path.
            try {
                target = api.groupBuilder()
                        .setName(plugin.getConfig().getString("instant_group_name", "Instant Group"))
                        .setType(Group.Type.OPEN)
                        .build();
                created = true;
            } catch (RuntimeException e) {
                // The configured group name was rejected.
                msg(sender, "instant_invalid_name");
                return;
            }
        }

        // Comparing squared distances avoids square roots: range 128 gives 16384, so a player 120
        // blocks away (14400) qualifies. Only the executor's own world is scanned.
        double rangeSquared = range * range;
        Location center = player.getLocation();

        int added = 0;
        for (Player candidate : player.getWorld().getPlayers()) {
            // The executor is also a candidate at distance 0, but is added only when they had no
            // group, which means the group was just created.
            if (candidate.getLocation().distanceSquared(center) > rangeSquared) {
                continue;
            }
            // Players hidden from the executor are not pulled into the group.
            if (Visibility.isHidden(player, candidate)) {
                continue;
            }

            // Players already in a group are skipped, never moved.
            VoicechatConnection connection = api.getConnectionOf(candidate.getUniqueId());
            // Because players already in a group are skipped, an executor who was already in the
            // target group is not counted again.
            if (connection == null || connection.isInGroup()) {
                continue;
            }
            connection.setGroup(target);
            added++;
            // Everyone moved except the executor is notified, naming the group and the executor.
            if (!candidate.equals(player)) {
                plugin.notifyMoved(candidate.getUniqueId(), "moved_instant",
                        "group", target.getName(), "player", player.getName());
            }
        }

        // A freshly created group that nobody joined would otherwise linger on the server.
        if (created && added == 0) {
            // The result of removeGroup is not checked here, and the created message is still sent
            // with a count of 0.
            api.removeGroup(target.getId());
        }

        // The count includes the executor when they joined a freshly created group.
        msg(sender, created ? "instant_created" : "instant_existing",
                "count", String.valueOf(added), "group", target.getName());
    }

    /**
     * Suggested ranges for {@code instant <range>}: the configured default, plus the
     * configured maximum when the two differ. The default is clamped to the maximum, so
     * a suggestion can never be one the command would then reject.
     */
    List<String> rangeSuggestions() {
        // Repeats the default-range checks from instant, so the two must change together: default
        // 128 and max 256 give ["128", "256"], and default 300 with max 256 gives ["256"].
        double max = maxInstantRange();
        double fallback = plugin.getConfig().getDouble("default_instant_group_range", DEFAULT_RANGE);
        if (!Double.isFinite(fallback) || fallback < 1.0) {
            fallback = DEFAULT_RANGE;
        }
        fallback = Math.min(fallback, max);
        return fallback == max
                ? List.of(formatNumber(fallback))
                : List.of(formatNumber(fallback), formatNumber(max));
    }

    /** The largest range an instant group will accept, in blocks. */
    private double maxInstantRange() {
        // A missing, non-finite or below-1 maximum falls back to 256.
        double configured = plugin.getConfig().getDouble("max_instant_group_range", DEFAULT_MAX_RANGE);
        return Double.isFinite(configured) && configured >= 1.0 ? configured : DEFAULT_MAX_RANGE;
    }

    /** {@code 128.0} is simply {@code 128}; a fractional value is kept as-is. */
    private static String formatNumber(double value) {
        // Math.rint equals the value only for whole numbers, so 128.0 prints as "128" and 12.5
        // keeps its fraction.
        return value == Math.rint(value) ? Long.toString((long) value) : String.valueOf(value);
    }

    // ------------------------------------------------------------------
    // Persistent groups
    // ------------------------------------------------------------------

    void listGroups(CommandSender sender) {
        // Works without the voice chat API, because it shows stored settings rather than live
        // state.
        if (store.size() == 0) {
            msg(sender, "persistent_none");
            return;
        }
        store.all().stream()
                .sorted(Comparator.comparing(g -> g.name().toLowerCase(Locale.ROOT)))
                .forEach(group -> {
                    // Type is lowercased for display, and the password flag depends only on
                    // whether a password is stored, never on its value.
                    Component line = messages.component("persistent_entry",
                            "group", group.name(),
                            "type", group.type().toLowerCase(Locale.ROOT),
                            "flags", (group.hidden() ? ", hidden" : "")
                                    + (group.password() != null ? ", password" : ""),
                            "id", group.id().toString());
                    sender.sendMessage(copyable(line, group.id().toString()));
                });
    }

    /**
     * The type arrives in any case and is stored uppercased; a null password means an open entry
     * with no password.
     */
    void addGroup(CommandSender sender, String name, String type, boolean hidden, String password) {
        VoicechatServerApi api = plugin.voicechat();
        if (api == null) {
            unavailable(sender);
            return;
        }
        // Names must be unique; an existing name is refused.
        if (store.findByName(name) != null) {
            msg(sender, "persistent_duplicate", "group", name);
            return;
        }

        // Each new persistent group gets a fresh random id, which the store keys it by and which
        // is used to find its live group later.
        UUID id = UUID.randomUUID();
        SavedGroup draft = new SavedGroup(id, name, password, type.toUpperCase(Locale.ROOT), hidden);
        Group live;
        try {
            // If the live group cannot be built, nothing is stored; String.valueOf turns a null
            // exception message into "null".
            live = SvcHook.build(api, draft);
        } catch (RuntimeException e) {
            msg(sender, "persistent_create_failed", "error", String.valueOf(e.getMessage()));
            return;
        }

        // Store the name SVC actually assigned.
        SavedGroup saved = draft.withName(live.getName());
        // The store is changed only after a successful build, so the stored entry always has a
        // live counterpart when this returns.
        store.put(saved);
        store.requestSave();
        msg(sender, "persistent_created", "group", saved.name(), "id", id.toString());
    }

    void editGroup(CommandSender sender, String query, String property, String value) {
        VoicechatServerApi api = plugin.voicechat();
        if (api == null) {
            unavailable(sender);
            return;
        }
        SavedGroup old = store.find(query);
        if (old == null) {
            msg(sender, "group_not_found");
            return;
        }

        SavedGroup updated;
        // Property names are matched exactly and case-sensitively; anything else falls through to
        // the usage message.
        if (property.equals("name")) {
            SavedGroup clash = store.findByName(value);
            // A clash with the group itself is allowed, so renaming a group to its own name, or to
            // a differently cased form, passes.
            if (clash != null && !clash.id().equals(old.id())) {
                msg(sender, "persistent_duplicate", "group", value);
                return;
            }
            updated = old.withName(value);
        } else if (property.equals("type")) {
            // The type is checked in lowercase against GROUP_TYPES but stored uppercased, matching
            // addGroup.
            if (!AlriFenPlugin.GROUP_TYPES.contains(value.toLowerCase(Locale.ROOT))) {
                usage(sender, EDIT_USAGE);
                return;
            }
            updated = old.withType(value.toUpperCase(Locale.ROOT));
        } else if (property.equals("hidden")) {
            // Only "true" or "false" in any case pass; Boolean.parseBoolean is itself
            // case-insensitive, so "TRUE" becomes true.
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                usage(sender, EDIT_USAGE);
                return;
            }
            updated = old.withHidden(Boolean.parseBoolean(value));
        } else if (property.equals("password")) {
            // "none" in any case clears the password, so the literal password "none" cannot be set
            // through this command.
            updated = old.withPassword(value.equalsIgnoreCase("none") ? null : value);
        } else {
            usage(sender, EDIT_USAGE);
            return;
        }

        // The live group is rebuilt before the store is touched, so a failed rebuild leaves the
        // stored entry as it was.
        String error = rebuild(api, old, updated);
        if (error != null) {
            msg(sender, "persistent_edit_failed", "error", error);
            return;
        }
        store.put(updated);
        store.requestSave();
        msg(sender, "persistent_edited", "group", updated.name(), "property", property);
    }

    /**
     * Tears the live group down and builds it again from {@code updated}.
     *
     * <p>Members are moved out first and back in at the end. If building the new group
     * fails, the old configuration is rebuilt and the members are put back into it.
     *
     * @return {@code null} on success, otherwise a human-readable reason for failure
     */
    private String rebuild(VoicechatServerApi api, SavedGroup old, SavedGroup updated) {
        // Members are collected before anything is removed, because after removal their
        // connections no longer point at the old group.
        List<VoicechatConnection> members = new ArrayList<>();
        Group oldLive = api.getGroup(old.id());
        if (oldLive != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                VoicechatConnection connection = api.getConnectionOf(player.getUniqueId());
                if (connection == null || !connection.isInGroup()) {
                    continue;
                }
                Group group = connection.getGroup();
                if (group != null && group.getId().equals(old.id())) {
                    members.add(connection);
                }
            }
            // Members are detached first so the old group is empty when removal is requested.
            for (VoicechatConnection connection : members) {
                connection.setGroup(null);
            }
            // If removal is refused, the members go back into the same old group object and the
            // error string stops the edit.
            if (!api.removeGroup(old.id())) {
                // Still alive: put the members back, nothing has actually changed.
                for (VoicechatConnection connection : members) {
                    connection.setGroup(oldLive);
                }
                return "Simple Voice Chat would not remove the old group.";
            }
        }

        // When no live group existed, members is empty and this just builds the group from the
        // updated settings.
        Group rebuilt;
        try {
            rebuilt = SvcHook.build(api, updated);
        } catch (RuntimeException e) {
            // Put the old group back with its members.
            try {
                // The rollback builds from the old settings; if that also throws, the members stay
                // outside any group.
                Group restored = SvcHook.build(api, old);
                for (VoicechatConnection connection : members) {
                    connection.setGroup(restored);
                }
            } catch (RuntimeException ignored) {
                // Could not restore the old group either; report the original failure below.
            }
            // The reported reason is always the failure of the updated build, whether or not the
            // rollback worked.
            return String.valueOf(e.getMessage());
        }
        // On success every collected member is moved into the rebuilt group and null signals
        // success.
        for (VoicechatConnection connection : members) {
            connection.setGroup(rebuilt);
        }
        return null;
    }

    void removeGroup(CommandSender sender, String query) {
        // Removal works with the API offline; then only the stored entry goes, and no live group
        // is touched.
        SavedGroup saved = store.find(query);
        if (saved == null) {
            msg(sender, "group_not_found");
            return;
        }
        VoicechatServerApi api = plugin.voicechat();
        // Removal is attempted only for a group that is live; if the API refuses, the stored entry
        // is kept so the two stay consistent.
        if (api != null && api.getGroup(saved.id()) != null && !api.removeGroup(saved.id())) {
            msg(sender, "persistent_remove_failed");
            return;
        }
        store.remove(saved.id());
        store.requestSave();
        msg(sender, "persistent_removed", "group", saved.name());
    }

    // ------------------------------------------------------------------
    // Auto-join
    // ------------------------------------------------------------------

    void autoJoinSet(CommandSender sender, String query, String password) {
        // Personal auto-join is keyed by the sender's UUID, so only players can set it.
        if (!(sender instanceof Player player)) {
            playerOnly(sender);
            return;
        }
        SavedGroup group = store.find(query);
        if (group == null) {
            msg(sender, "group_not_found");
            return;
        }
        // A password group can only be targeted if the supplied password matches it.
        if (group.password() != null && !group.password().equals(password)) {
            msg(sender, "autojoin_wrong_password");
            return;
        }
        store.setPersonalAutoJoin(player.getUniqueId(), group.id());
        store.requestSave();
        msg(sender, "autojoin_personal_set", "group", group.name());
    }

    void autoJoinRemove(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            playerOnly(sender);
            return;
        }
        // Clears the sender's personal target; the message is sent whether or not one was set.
        store.removePersonalAutoJoin(player.getUniqueId());
        store.requestSave();
        msg(sender, "autojoin_personal_removed");
    }

    void autoJoinGlobalSet(CommandSender sender, String query) {
        SavedGroup group = store.find(query);
        if (group == null) {
            msg(sender, "group_not_found");
            return;
        }
        // A password group can never be the global target.
        if (group.password() != null) {
            msg(sender, "autojoin_global_password");
            return;
        }
        store.setGlobalAutoJoin(group.id());
        store.requestSave();
        msg(sender, "autojoin_global_set", "group", group.name());
    }

    void autoJoinGlobalRemove(CommandSender sender) {
        // Passing null clears the global target, which info then reports as none.
        store.setGlobalAutoJoin(null);
        store.requestSave();
        msg(sender, "autojoin_global_removed");
    }

    void autoJoinGlobalForce(CommandSender sender, boolean value) {
        store.setForceGlobalAutoJoin(value);
        store.requestSave();
        // The confirmation reads the value back from the store rather than echoing the argument.
        msg(sender, "autojoin_force_set", "value", String.valueOf(store.forceGlobalAutoJoin()));
    }

    // ------------------------------------------------------------------
    // Force-join
    // ------------------------------------------------------------------

    void forceJoin(CommandSender sender, String targetName, String groupQuery) {
        VoicechatServerApi api = plugin.voicechat();
        if (api == null) {
            unavailable(sender);
            return;
        }
        // Only an online player whose name matches exactly is found; partial names are not
        // matched.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            msg(sender, "player_offline");
            return;
        }
        VoicechatConnection connection = api.getConnectionOf(target.getUniqueId());
        if (connection == null) {
            msg(sender, "forcejoin_target_not_connected");
            return;
        }

        // The target must be connected to voice chat before the group is looked up.
        Group group = findRunningGroup(api, groupQuery);
        if (group == null) {
            msg(sender, "forcejoin_group_not_found");
            return;
        }

        // Unlike instant, this moves the target even if they are already in another group.
        connection.setGroup(group);
        // The notification names the sender, which may be the console's name.
        plugin.notifyMoved(target.getUniqueId(), "moved_force",
                "group", group.getName(), "player", sender.getName());
        msg(sender, "forcejoin_moved", "player", target.getName(), "group", group.getName());
    }

    /**
     * Finds the running group that {@code query} refers to: a persistent group from the
     * store, a group by id, or a group currently in use by name.
     */
    private Group findRunningGroup(VoicechatServerApi api, String query) {
        // Quotes are stripped before and after trimming, so a quoted name with spaces, e.g. "\"My
        // Group\"", resolves to My Group.
        String name = ArgParser.unquote(query.trim()).trim();

        // Lookup order is stored group by query, then UUID, then running group name; a stored
        // group that is not live falls through to the later steps.
        SavedGroup saved = store.find(name);
        if (saved != null) {
            Group group = api.getGroup(saved.id());
            if (group != null) {
                return group;
            }
        }

        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, which is
        // the normal case for names.
        try {
            Group group = api.getGroup(UUID.fromString(name));
            if (group != null) {
                return group;
            }
        } catch (IllegalArgumentException ignored) {
            // Not a UUID -- fall through to the name lookup.
        }

        // Name matching ignores case, and the first match in online-player order wins when two
        // running groups share a name.
        for (Group group : groupsInUse(api).values()) {
            if (group.getName().equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }

    /** The groups the online players are currently in, each keyed by its UUID. */
    private Map<UUID, Group> groupsInUse(VoicechatServerApi api) {
        // Same scan as in groups, without member counts; insertion order follows the order of
        // online players.
        Map<UUID, Group> groups = new LinkedHashMap<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            VoicechatConnection connection = api.getConnectionOf(player.getUniqueId());
            if (connection == null || !connection.isInGroup()) {
                continue;
            }
            Group group = connection.getGroup();
            if (group != null) {
                groups.putIfAbsent(group.getId(), group);
            }
        }
        return groups;
    }

    /** Suggestions for {@code forcejoin <group>}: saved names plus running group names. */
    List<String> forceJoinGroupSuggestions() {
        // A LinkedHashSet keeps the list duplicate-free while preserving order; names that
        // need quotes are quoted so the suggestion is directly usable.
        Set<String> names = new LinkedHashSet<>(store.names());
        // Stored names are added as the store returns them; only running group names are quoted
        // here, so a running name matches a saved one only when the two strings are identical.
        VoicechatServerApi api = plugin.voicechat();
        if (api != null) {
            for (Group group : groupsInUse(api).values()) {
                String name = group.getName();
                names.add(ArgParser.needsQuotes(name) ? "\"" + name + "\"" : name);
            }
        }
        // List.copyOf returns an unmodifiable snapshot in insertion order.
        return List.copyOf(names);
    }

    List<String> onlinePlayerNames() {
        // Stream.toList yields an unmodifiable list of the current online players' names.
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }

    // ------------------------------------------------------------------
    // Plumbing
    // ------------------------------------------------------------------

    /**
     * Makes clicking {@code line} copy {@code value} to the clipboard, with a hover hint.
     */
    private Component copyable(Component line, String value) {
        // The hover text comes from the click_to_copy template, rendered without placeholders.
        return line.clickEvent(ClickEvent.copyToClipboard(value))
                .hoverEvent(HoverEvent.showText(messages.render(messages.template("click_to_copy"))));
    }

    /**
     * Replacements alternate placeholder name and value, e.g. "group", name, as every call in this
     * class passes them.
     */
    void msg(CommandSender sender, String key, String... replacements) {
        messages.send(sender, key, replacements);
    }

    void usage(CommandSender sender, String usage) {
        // The usage text is filled into the "usage" placeholder of the "usage" template.
        msg(sender, "usage", "usage", usage);
    }

    /**
     * Sent by actions that need a player's identity or position when the console or another
     * non-player runs them.
     */
    private void playerOnly(CommandSender sender) {
        msg(sender, "player_only");
    }

    /**
     * Covers both an offline voice chat API and an executor with no voice chat connection.
     */
    private void unavailable(CommandSender sender) {
        msg(sender, "voicechat_unavailable");
    }

}
