// Stand-in for the Simple Voice Chat API: a player is creating a group; cancelled, it is not made.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class CreateGroupEvent extends ServerEvent {
    private final VoicechatConnection connection;
    private final Group group;

    public CreateGroupEvent(VoicechatServerApi voicechat, VoicechatConnection connection, Group group) {
        super(voicechat);
        this.connection = connection;
        this.group = group;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }

    public Group getGroup() {
        return group;
    }
}
