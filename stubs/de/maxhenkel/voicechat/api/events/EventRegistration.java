// Stand-in for the Simple Voice Chat API: where a voice chat plugin registers its event handlers.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends ServerEvent> void registerEvent(Class<T> type, Consumer<T> handler);
}
