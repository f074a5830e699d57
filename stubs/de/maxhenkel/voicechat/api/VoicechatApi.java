// Stand-in for the Simple Voice Chat API: the voice chat as its plugins see it.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
