// Stand-in for the Simple Voice Chat API: a player's voice chat has connected.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class PlayerConnectedEvent extends ServerEvent {
    private final VoicechatConnection connection;

    public PlayerConnectedEvent(VoicechatServerApi voicechat, VoicechatConnection connection) {
        super(voicechat);
        this.connection = connection;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }
}
