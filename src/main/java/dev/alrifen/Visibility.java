package dev.alrifen;

import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/** Decides whether a target player should be treated as hidden from a viewer. */
final class Visibility {
    private Visibility() {}

    /**
     * A viewer never hides themselves; anyone the server hides from the viewer, or with any true
     * "vanished" metadata value, counts as hidden.
     */
    static boolean isHidden(Player viewer, Player target) {
        if (viewer.equals(target)) {
            return false;
        }
        if (!viewer.canSee(target)) {
            return true;
        }
        for (MetadataValue value : target.getMetadata("vanished")) {
            if (value.asBoolean()) {
                return true;
            }
        }
        return false;
    }
}
