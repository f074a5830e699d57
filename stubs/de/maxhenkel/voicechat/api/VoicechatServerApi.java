// Stand-in for the Simple Voice Chat API: the running voice server's groups and connections.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    Group getGroup(UUID id);

    VoicechatConnection getConnectionOf(UUID player);

    Group.Builder groupBuilder();

    /** False where the group is not there or still has members. */
    boolean removeGroup(UUID id);
}
