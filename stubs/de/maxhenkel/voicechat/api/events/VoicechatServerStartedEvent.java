// Stand-in for the Simple Voice Chat API: the voice server has started.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class VoicechatServerStartedEvent extends ServerEvent {
    public VoicechatServerStartedEvent(VoicechatServerApi voicechat) {
        super(voicechat);
    }
}
