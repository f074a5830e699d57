// Stand-in for the Simple Voice Chat API: a player's voice connection and the group it is in.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    boolean isInGroup();

    Group getGroup();

    void setGroup(Group group);

    ServerPlayer getPlayer();
}
