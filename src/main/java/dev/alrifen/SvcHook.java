/*
 * Connects the plugin to Simple Voice Chat's event system. When the voice server starts, it caches
 * the server API and rebuilds every saved group as a persistent group under its stored id. When a
 * player connects, it moves them into an auto-join group chosen from the store. When a group is
 * created, it may replace that group with one of the forced type. The cached API is set on start
 * and cleared on stop or by clear(), and the plugin exposes it through voicechat().
 */
package dev.alrifen;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Interacts with Simple Voice Chat: group creation, lifecycle and join handling. */
final class SvcHook implements VoicechatPlugin {

    private final AlriFenPlugin plugin;
    /**
     * Limits the password-read warning to a single log line; compareAndSet keeps this true when
     * calls overlap.
     */
    private final AtomicBoolean passwordReadWarned = new AtomicBoolean();
    /**
     * Null until the server-started event and again after a stop.
     */
    private volatile VoicechatServerApi api;

    SvcHook(AlriFenPlugin plugin) {
        this.plugin = plugin;
    }

    VoicechatServerApi api() {
        return api;
    }

    void clear() {
        api = null;
    }

    /**
     * Case-insensitive; any value other than open or isolated, including "normal", maps to NORMAL.
     * Example: "Isolated" gives ISOLATED.
     */
    static Group.Type groupType(String value) {
        return switch (value.toUpperCase(Locale.ROOT)) {
            case "OPEN" -> Group.Type.OPEN;
            case "ISOLATED" -> Group.Type.ISOLATED;
            default -> Group.Type.NORMAL;
        };
    }

    /**
     * Produces the lowercase names used in GROUP_TYPES; any type other than OPEN or ISOLATED,
     * including null, yields "normal".
     */
    static String typeName(Group.Type type) {
        if (Group.Type.OPEN.equals(type)) {
            return "open";
        }
        if (Group.Type.ISOLATED.equals(type)) {
            return "isolated";
        }
        return "normal";
    }

    /**
     * Setting the saved id makes the live group id equal the stored one, which autoJoinGroup
     * relies on when it looks groups up by id.
     */
    static Group build(VoicechatServerApi api, SavedGroup saved) {
        return api.groupBuilder()
                .setPersistent(true)
                .setName(saved.name())
                .setPassword(saved.password())
                .setType(groupType(saved.type()))
                .setHidden(saved.hidden())
                .setId(saved.id())
                .build();
    }

    @Override
    public String getPluginId() {
        return "alrifen";
    }

    @Override
    public void initialize(VoicechatApi api) {
    }

    @Override
    public void registerEvents(EventRegistration events) {
        events.registerEvent(VoicechatServerStartedEvent.class, this::started);
        events.registerEvent(VoicechatServerStoppedEvent.class, event -> api = null);
        events.registerEvent(PlayerConnectedEvent.class, this::playerConnected);
        events.registerEvent(CreateGroupEvent.class, this::createGroup);
    }

    private void started(VoicechatServerStartedEvent event) {
        VoicechatServerApi started = event.getVoicechat();
        // The API is published before restoring, so other callers can use it while groups are
        // rebuilt.
        api = started;

        int restored = 0;
        for (SavedGroup saved : plugin.store().all()) {
            // Each group gets its own try, so one failure does not stop the rest. Example: five
            // saved groups with one throwing logs "Restored 4".
            try {
                build(started, saved);
                restored++;
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Could not restore persistent group '" + saved.name() + "': " + e.getMessage());
            }
        }
        plugin.getLogger().info("Restored " + restored + " persistent voice group(s).");
    }

    /** Places new voice connections immediately in the configured persistent group. */
    private void playerConnected(PlayerConnectedEvent event) {
        UUID player = event.getConnection().getPlayer().getUuid();
        Group group = autoJoinGroup(event.getVoicechat(), player);
        // Null means no configured group exists live, so the connection keeps its current state.
        if (group == null) {
            return;
        }

        event.getConnection().setGroup(group);
        plugin.notifyMoved(player, "moved_autojoin", "group", group.getName());
    }

    private Group autoJoinGroup(VoicechatServerApi voicechat, UUID player) {
        GroupStore store = plugin.store();
        UUID global = store.globalAutoJoin();
        // Priority: a forced global group, then the player's personal group, then the unforced
        // global group. Example: forcing off and a personal id with no live group falls back to
        // the global group.
        if (store.forceGlobalAutoJoin() && global != null) {
            Group forced = voicechat.getGroup(global);
            if (forced != null) {
                return forced;
            }
        }

        UUID personal = store.personalAutoJoin(player);
        if (personal != null) {
            Group own = voicechat.getGroup(personal);
            if (own != null) {
                return own;
            }
        }
        return global == null ? null : voicechat.getGroup(global);
    }

    /** Enforces the operator-selected global type for any newly created group. */
    private void createGroup(CreateGroupEvent event) {
        String forced = plugin.forcedType();
        // Does nothing when forcing is off or the group was created without a player connection.
        if ("OFF".equals(forced) || event.getConnection() == null) {
            return;
        }

        Group original = event.getGroup();
        Group.Type desired = groupType(forced);
        // A group that already has the desired type is left as created.
        if (original == null || original.getType().equals(desired)) {
            return;
        }

        UUID player = event.getConnection().getPlayer().getUuid();
        // The password is read from the original before the event is cancelled.
        String password = readPassword(original);
        event.cancel();

        // Deliberately fail closed: never replace a password-protected group and drop the password.
        if (original.hasPassword() && password == null) {
            plugin.getLogger().warning("Cancelled group type replacement because the group password could not be read safely.");
            plugin.tell(player, "group_create_blocked");
            return;
        }

        try {
            // No id is set, so the replacement keeps the original's name, password, persistence
            // and hidden flag but not its id.
            Group replacement = event.getVoicechat().groupBuilder()
                    .setType(desired)
                    .setPassword(password)
                    .setName(original.getName())
                    .setPersistent(original.isPersistent())
                    .setHidden(original.isHidden())
                    .build();
            event.getConnection().setGroup(replacement);
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Could not replace group type: " + e.getMessage());
            plugin.tell(player, "group_create_blocked");
        }
    }

    /** Reads the password only as a last resort and warns once if this SVC version cannot support it. */
    private String readPassword(Group group) {
        try {
            // Expects the group object to wrap an inner model in a field named "group", then
            // searches that model's class chain for a "password" field; any failure returns null
            // and logs the warning once.
            Field wrapped = group.getClass().getDeclaredField("group");
            wrapped.setAccessible(true);
            Object model = wrapped.get(group);
            Class<?> current = model.getClass();
            // Walks up the superclasses until the chain ends at null.
            while (current != null) {
                try {
                    Field password = current.getDeclaredField("password");
                    password.setAccessible(true);
                    return (String) password.get(model);
                } catch (NoSuchFieldException expected) {
                    current = current.getSuperclass();
                }
            }
            // Reached when no class in the chain declares the field; createGroup then blocks
            // replacement of a password-protected group.
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (passwordReadWarned.compareAndSet(false, true)) {
                plugin.getLogger().warning("Unable to read a voice group password for a forced type change "
                        + "(this Simple Voice Chat version may not be supported): " + e);
            }
            return null;
        }
    }
}
