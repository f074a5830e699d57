// Stand-in for the Simple Voice Chat API: the voice server has stopped.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class VoicechatServerStoppedEvent extends ServerEvent {
    public VoicechatServerStoppedEvent(VoicechatServerApi voicechat) {
        super(voicechat);
    }
}
