package dev.alrifen;

import java.util.UUID;

/** One persistent group definition. The id is also the live SVC group id. */
record SavedGroup(UUID id, String name, String password, String type, boolean hidden) {
    /**
     * Each with-method returns a new record and keeps the id, so a renamed or retyped definition
     * still maps to the same live voice chat group.
     */
    SavedGroup withName(String newName) {
        return new SavedGroup(id, newName, password, type, hidden);
    }

    SavedGroup withType(String newType) {
        return new SavedGroup(id, name, password, newType, hidden);
    }

    SavedGroup withHidden(boolean newHidden) {
        return new SavedGroup(id, name, password, type, newHidden);
    }

    SavedGroup withPassword(String newPassword) {
        return new SavedGroup(id, name, newPassword, type, hidden);
    }
}
