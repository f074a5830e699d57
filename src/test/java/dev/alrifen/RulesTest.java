package dev.alrifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** The rules, refusals and error paths that the jobs rest on. */
class RulesTest extends HostTest {

    @Test
    void instantRangeIsRefusedOutsideItsBoundsAndTheDefaultClamped() throws Exception {
        write("config.yml", "default_instant_group_range: 500\nmax_instant_group_range: 300\n");
        assertHas(type("join Alice 0 64 0 op", "join Bob 290 64 0", "join Carol 310 64 0", "voice Alice", "voice Bob",
                        "voice Carol", "Alice /instantgroup 301", "Alice /instantgroup 0.5", "Alice /instantgroup"),
                "The range can be at most 300 blocks.", "Double must not be less than 1.0", "with 2 player(s).");
    }

    @Test
    void instantJoinsTheExecutorsGroupAndRefusesARejectedName() throws Exception {
        write("config.yml", "instant_group_name: ''\n");
        assertHas(type("join Alice 0 64 0 op", "join Bob 1 64 0", "voice Alice", "voice Bob", "Alice /instantgroup",
                        "creategroup Alice Mine open", "Alice /instantgroup"),
                "instant group name was rejected", "Added 1 player(s) to <white>Mine");
    }

    @Test
    void refusedChangesLeaveTheStoreAndTheLiveGroupAsTheyWere() throws Exception {
        String out = type("join Bob 0 64 0", "voice Bob", "/persistentgroup add Room open false",
                "/persistentgroup add Other open false", "/forcejoingroup Bob Room",
                "/persistentgroup edit Room name a name far too long for voice chat", "/persistentgroup edit Room name other",
                "/persistentgroup edit Nope hidden true", "/persistentgroup remove Room", "/alrifen groups", "/persistentgroup list");
        assertHas(out, "Could not change the group: Invalid group name", "named <white>other</white> already exists",
                "No persistent group by that name", "would not remove the group",
                "<white>Room</white> (open, persistent), 1 member(s)", "<white>Room</white> (open)");
    }

    @Test
    void editSetsAndClearsHiddenAndPassword() throws Exception {
        String out = type("/persistentgroup add Room open false", "/persistentgroup edit Room hidden true",
                "/persistentgroup edit Room password \"two  words\"", "/persistentgroup list");
        assertHas(out, "<white>Room</white> (open, hidden, password)");
        assertHas(type("/persistentgroup edit Room password None", "/persistentgroup list"), "<white>Room</white> (open, hidden)\n");
    }

    @Test
    void movedPlayersAreNotToldWhenNotifyIsOff() throws Exception {
        write("config.yml", "notify_moved_players: false\n");
        String out = type("join Bob 0 64 0", "voice Bob", "/persistentgroup add Room open false", "/forcejoingroup Bob Room");
        assertHas(out, "Moved <white>Bob</white> into <white>Room");
        assertFalse(out.contains("[Bob]"), out);
    }

    @Test
    void forcedTypeIsRefusedWhenThePasswordCannotBeRead() throws Exception {
        write("config.yml", "force_group_type: open\n");
        type("join Alice 0 64 0", "voice Alice");
        UUID alice = Bukkit.getPlayerExact("Alice").getUniqueId();
        Group unreadable = new Group() {
            public UUID getId() {
                return UUID.randomUUID();
            }

            public String getName() {
                return "Mine";
            }

            public Type getType() {
                return Type.NORMAL;
            }

            public boolean isHidden() {
                return false;
            }

            public boolean hasPassword() {
                return true;
            }

            public boolean isPersistent() {
                return false;
            }
        };
        CreateGroupEvent event = host.voice().fire(
                new CreateGroupEvent(host.voice(), host.voice().getConnectionOf(alice), unreadable));
        assertTrue(event.isCancelled());
        assertHas(type("wait 0.3"), "Unable to read a voice group password",
                "[Alice] <red>Your group could not be created with the server's group type.");
        assertFalse(host.voice().getConnectionOf(alice).isInGroup());
    }

    @Test
    void noJoinSummaryWhenItIsTurnedOff() throws Exception {
        write("config.yml", "group_summary: false\n");
        String out = type("join Bob 0 64 0", "voice Bob", "creategroup Bob Open open", "join Alice 0 64 0", "wait 1.3");
        assertFalse(out.contains("[Alice]"), out);
    }

    @Test
    void invalidEntriesInTheSavedFilesAreSkipped() throws Exception {
        String good = UUID.randomUUID().toString();
        write("persistent-groups.yml", "groups:\n  not-an-id:\n    name: Bad\n  " + good + ":\n    name: Good\n    type: OPEN\n");
        write("auto-join-groups.yml", "players:\n  nobody: " + good + "\nglobal_group: nothing\n");
        assertHas(type("/alrifen info"), "Ignoring invalid persistent group id: not-an-id",
                "Ignoring invalid auto-join entry for nobody", "Restored 1 persistent voice group(s).",
                "Global auto-join: <white>none");
    }

    @Test
    void invalidForcedTypeWarnsAndMeansOff() throws Exception {
        // A bare OFF is read by YAML as false.
        write("config.yml", "force_group_type: OFF\n");
        assertHas(type("/alrifen info"), "Invalid force_group_type 'FALSE'", "Forced group type: <white>off");
    }

    @Test
    void quotingRoundTrips() {
        assertTrue(ArgParser.needsQuotes("Team Room"));
        assertTrue(ArgParser.needsQuotes(""));
        assertFalse(ArgParser.needsQuotes("a-b.c+d_9"));
        assertEquals(List.of("Team Room", "x", "y z", "Bob's"), ArgParser.tokenize(" \"Team Room\"  x 'y z' Bob's"));
        assertEquals("Team Room x", ArgParser.join(ArgParser.tokenize("\"Team Room\"   x"), 0));
        assertEquals("Team Room", ArgParser.unquote("\"Team Room\""));
        assertEquals("'x", ArgParser.unquote("'x"));
    }
}
