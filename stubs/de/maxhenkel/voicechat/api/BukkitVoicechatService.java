// Stand-in for the Simple Voice Chat API: the service that voice chat plugins register with.
package de.maxhenkel.voicechat.api;

public interface BukkitVoicechatService {
    void registerPlugin(VoicechatPlugin plugin);
}
