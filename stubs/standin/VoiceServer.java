// Stand-in for the Simple Voice Chat server: keeps the live groups and the players' connections and
// hands its events to the registered voice chat plugins. It carries no audio and opens no port.
package standin;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.ServerEvent;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class VoiceServer implements BukkitVoicechatService, VoicechatServerApi, EventRegistration {
    private static final int MAX_NAME_LENGTH = 24;

    private final Map<UUID, Group> groups = new ConcurrentHashMap<>();
    private final Map<UUID, VoicechatConnection> connections = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();

    /** A group's settings, which the voice server keeps in a field named group of the group. */
    record Settings(UUID id, String name, String password, Group.Type type, boolean hidden, boolean persistent) {
    }

    record LiveGroup(Settings group) implements Group {
        public UUID getId() {
            return group.id();
        }

        public String getName() {
            return group.name();
        }

        public Type getType() {
            return group.type();
        }

        public boolean isHidden() {
            return group.hidden();
        }

        public boolean hasPassword() {
            return group.password() != null;
        }

        public boolean isPersistent() {
            return group.persistent();
        }
    }

    private static final class Connection implements VoicechatConnection {
        private final UUID player;
        private volatile Group group;

        Connection(UUID player) {
            this.player = player;
        }

        public boolean isInGroup() {
            return group != null;
        }

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }

        public ServerPlayer getPlayer() {
            return () -> player;
        }
    }

    private final class Builder implements Group.Builder {
        private UUID id = UUID.randomUUID();
        private String name;
        private String password;
        private Group.Type type = Group.Type.NORMAL;
        private boolean hidden;
        private boolean persistent;

        public Builder setId(UUID id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setType(Group.Type type) {
            this.type = type;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Group build() {
            Group group = newGroup(new Settings(id, name, password, type, hidden, persistent));
            groups.put(group.getId(), group);
            return group;
        }
    }

    private static Group newGroup(Settings settings) {
        if (settings.name() == null || settings.name().isBlank() || settings.name().length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException("Invalid group name '" + settings.name() + "'");
        }
        return new LiveGroup(settings);
    }

    @Override
    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.initialize(this);
        plugin.registerEvents(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ServerEvent> void registerEvent(Class<T> type, Consumer<T> handler) {
        handlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) (Consumer<?>) handler);
    }

    public <T extends ServerEvent> T fire(T event) {
        handlers.getOrDefault(event.getClass(), List.of()).forEach(handler -> handler.accept(event));
        return event;
    }

    @Override
    public Group getGroup(UUID id) {
        return groups.get(id);
    }

    @Override
    public VoicechatConnection getConnectionOf(UUID player) {
        return connections.get(player);
    }

    @Override
    public Group.Builder groupBuilder() {
        return new Builder();
    }

    @Override
    public boolean removeGroup(UUID id) {
        boolean inUse = connections.values().stream()
                .anyMatch(connection -> connection.isInGroup() && connection.getGroup().getId().equals(id));
        return !inUse && groups.remove(id) != null;
    }

    /** A player's voice chat connects. */
    public void connect(UUID player) {
        VoicechatConnection connection = new Connection(player);
        connections.put(player, connection);
        fire(new PlayerConnectedEvent(this, connection));
    }

    /** A player creates a group and joins it, unless a handler cancels the creation. */
    public void createGroup(UUID player, String name, Group.Type type, String password) {
        VoicechatConnection connection = connections.get(player);
        if (connection == null) {
            throw new IllegalStateException("That player's voice chat is not connected");
        }
        Group group = newGroup(new Settings(UUID.randomUUID(), name, password, type, false, false));
        if (!fire(new CreateGroupEvent(this, connection, group)).isCancelled()) {
            groups.put(group.getId(), group);
            connection.setGroup(group);
        }
    }
}
