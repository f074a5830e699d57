// Stand-in for the Simple Voice Chat API: the player behind a connection.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();
}
