// Stand-in for the Simple Voice Chat API: an event of the voice server, which a handler may cancel.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class ServerEvent {
    private final VoicechatServerApi voicechat;
    private volatile boolean cancelled;

    public ServerEvent(VoicechatServerApi voicechat) {
        this.voicechat = voicechat;
    }

    public VoicechatServerApi getVoicechat() {
        return voicechat;
    }

    /**
     * Any event can be cancelled here, unlike in Simple Voice Chat.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
