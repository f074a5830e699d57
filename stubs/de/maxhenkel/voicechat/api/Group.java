// Stand-in for the Simple Voice Chat API: a voice group.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    enum Type { NORMAL, OPEN, ISOLATED }

    UUID getId();

    String getName();

    Type getType();

    boolean isHidden();

    boolean hasPassword();

    boolean isPersistent();

    interface Builder {
        Builder setId(UUID id);

        Builder setName(String name);

        Builder setPassword(String password);

        Builder setType(Type type);

        Builder setHidden(boolean hidden);

        Builder setPersistent(boolean persistent);

        /** Makes the group live; throws on a name that the voice chat rejects. */
        Group build();
    }
}
