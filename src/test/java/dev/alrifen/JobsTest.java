package dev.alrifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** One test for each job, typed into the stand-in host as players and the console would. */
class JobsTest extends HostTest {

    @Test
    void enableWritesFilesAndRegistersAndDisableSaves() throws Exception {
        assertHas(type("tab console /"), "Restored 0 persistent voice group(s).",
                "[tab] instantgroup, persistentgroup, autojoingroup, forcejoingroup, alrifen, vgm");
        assertTrue(Files.exists(folder.resolve("config.yml")) && Files.exists(folder.resolve("messages.yml")));
        stop();
        assertHas(read("auto-join-groups.yml"), "force_global: false");
        assertTrue(Files.exists(folder.resolve("persistent-groups.yml")));
    }

    @Test
    void withoutVoiceChatThePluginDisablesItself() throws Exception {
        start(false);
        assertHas(type("/alrifen info"), "[SEVERE] Simple Voice Chat's Bukkit API service was not found; disabling.",
                "[CONSOLE] <red>Unknown command");
        assertFalse(Files.exists(folder.resolve("config.yml")));
    }

    @Test
    void migrationAddsMissingKeysAndKeepsTheOwnersOwn() throws Exception {
        write("config.yml", "# Mine\nforce_group_type: isolated\n");
        assertHas(type(), "config.yml was updated: added 10 new setting(s)");
        assertHas(read("config.yml"), "# Mine\nforce_group_type: isolated\n", "config_version: 2",
                "# Largest range in blocks that /instantgroup accepts.\nmax_instant_group_range: 256",
                "  # /forcejoingroup\n  forcejoingroup: OPS");
    }

    @Test
    void reloadReadsSettingsAndTextsAgain() throws Exception {
        type("join Bob 0 64 0");
        write("config.yml", read("config.yml").replace("'OFF'", "isolated").replace("instantgroup: OPS", "instantgroup: EVERYONE"));
        write("messages.yml", read("messages.yml").replace("Configuration and messages reloaded.", "Fresh texts."));
        assertHas(type("/alrifen reload", "/alrifen info", "Bob /instantgroup"), "[CONSOLE] <green>Fresh texts.",
                "Forced group type: <white>isolated", "[Bob] <red>Voice chat is not available");
    }

    @Test
    void infoShowsVersionVoiceChatCountsAndAutoJoin() throws Exception {
        assertHas(type("/persistentgroup add Room open false", "/autojoingroup global set Room",
                        "/autojoingroup global force true", "/alrifen info"),
                "alrifen 1.0.0", "Voice chat: <green>online", "<white>1</white> saved, <white>1</white> live",
                "Global auto-join: <white>Room, forced", "Forced group type: <white>off");
    }

    @Test
    void groupsListsTheGroupsInUseSortedAndCopyable() throws Exception {
        String out = type("join Alice 0 64 0", "join Bob 0 64 0", "voice Alice", "voice Bob",
                "creategroup Alice zeta normal", "creategroup Bob Alpha open pw", "/vgm groups");
        assertHas(out, "2 voice group(s) in use", "<white>Alpha</white> (open, password), 1 member(s)");
        assertTrue(out.matches("(?s).*Alpha.*<click:copy_to_clipboard:'[0-9a-f-]{36}'>.*zeta.*"), out);
    }

    @Test
    void instantGroupGathersNearbyVisibleGrouplessPlayers() throws Exception {
        assertHas(type("join Alice 0 64 0 op", "join Bob 10 64 0", "join Carol 500 64 0", "join Dave 5 64 5",
                        "join Erin 3 64 3", "join Finn 2 64 2", "voice Alice", "voice Bob", "voice Carol", "voice Dave",
                        "voice Erin", "voice Finn", "vanish Dave", "hide Alice Erin", "creategroup Finn Busy open",
                        "Alice /instantgroup"),
                "[Bob] <gray>Alice moved you into the instant group <white>Instant Group</white>.",
                "[Alice] <green>Created <white>Instant Group</white> with 2 player(s).");
    }

    @Test
    void listShowsSavedGroupsSortedWithFlags() throws Exception {
        String out = type("/persistentgroup add \"b <red>room\" normal true secret", "/persistentgroup add A-room isolated false",
                "/persistentgroup list");
        assertHas(out, "<white>b \\<red>room</white> (normal, hidden, password)", "<click:copy_to_clipboard:'");
        assertTrue(out.lastIndexOf("A-room") < out.lastIndexOf("b \\<red>room"), out);
    }

    @Test
    void addBuildsTheLiveGroupAndSavesIt() throws Exception {
        assertHas(type("/persistentgroup add \"Team Room\" open false", "/persistentgroup add \"TEAM ROOM\" normal false",
                        "/alrifen info"),
                "Created persistent group <white>Team Room</white>", "named <white>TEAM ROOM</white> already exists",
                "<white>1</white> saved, <white>1</white> live");
        stop();
        assertHas(read("persistent-groups.yml"), "name: Team Room", "type: OPEN", "hidden: false");
    }

    @Test
    void editRebuildsTheLiveGroupWithItsMembers() throws Exception {
        assertHas(type("join Bob 0 64 0", "voice Bob", "/persistentgroup add Room open false", "/forcejoingroup Bob Room",
                        "/persistentgroup edit Room type isolated", "/persistentgroup edit Room name \"New Room\"",
                        "/alrifen groups"),
                "Changed type of <white>Room", "Changed name of <white>New Room",
                "<white>New Room</white> (isolated, persistent), 1 member(s)");
        stop();
        assertHas(read("persistent-groups.yml"), "name: New Room", "type: ISOLATED");
    }

    @Test
    void removeDropsTheGroupAndTheAutoJoinsToIt() throws Exception {
        assertHas(type("join Alice 0 64 0 op", "/persistentgroup add \"My Room\" open false",
                        "Alice /autojoingroup set \"My Room\"", "/autojoingroup global set My Room",
                        "/persistentgroup remove My Room", "/alrifen info"),
                "Removed persistent group <white>My Room", "<white>0</white> saved, <white>0</white> live",
                "Global auto-join: <white>none");
        stop();
        assertFalse(read("auto-join-groups.yml").contains("players"));
    }

    @Test
    void personalAutoJoinIsSavedWithItsPasswordCheckedAndRemoved() throws Exception {
        assertHas(type("join Alice 0 64 0 op", "/persistentgroup add Room open false secret",
                        "Alice /autojoingroup set Room wrong", "Alice /autojoingroup set Room secret"),
                "[Alice] <red>Wrong password for that group.", "[Alice] <green>You will join <white>Room");
        stop();
        assertHas(read("auto-join-groups.yml"), "players:");
        assertHas(type("join Alice 0 64 0 op", "Alice /autojoingroup remove"), "Your auto-join group was removed.");
        stop();
        assertFalse(read("auto-join-groups.yml").contains("players"));
    }

    @Test
    void globalAutoJoinIsSavedForcedAndRemoved() throws Exception {
        assertHas(type("/persistentgroup add Locked open false pw", "/persistentgroup add Lobby open false",
                        "/autojoingroup global set Locked", "/autojoingroup global set Lobby", "/autojoingroup global force true"),
                "cannot be the global auto-join group", "Players will join <white>Lobby", "Forced global auto-join: <white>true");
        stop();
        assertHas(read("auto-join-groups.yml"), "global_group: ", "force_global: true");
        assertHas(type("/autojoingroup global remove"), "The global auto-join group was removed.");
        stop();
        assertFalse(read("auto-join-groups.yml").contains("global_group"));
    }

    @Test
    void forceJoinMovesIntoASavedGroupAnIdOrARunningGroup() throws Exception {
        String out = type("join Alice 0 64 0", "join Bob 0 64 0", "voice Alice", "voice Bob",
                "/persistentgroup add Saved open false", "creategroup Alice Running open", "/forcejoingroup Bob Saved");
        Matcher id = Pattern.compile("Saved</white> \\(([0-9a-f-]{36})\\)").matcher(out);
        assertTrue(id.find(), out);
        assertHas(out, "[Bob] <gray>CONSOLE moved you into <white>Saved", "Moved <white>Bob</white> into <white>Saved");
        assertHas(type("/forcejoingroup Bob \"running\"", "/forcejoingroup Alice " + id.group(1),
                        "/forcejoingroup Nobody Saved", "/forcejoingroup Bob Missing"),
                "Moved <white>Bob</white> into <white>Running", "Moved <white>Alice</white> into <white>Saved",
                "That player is not online.", "No running group by that name or id.");
    }

    @Test
    void voiceConnectJoinsForcedGlobalThenPersonalThenGlobal() throws Exception {
        assertHas(type("join Alice 0 64 0 op", "join Bob 0 64 0", "/persistentgroup add Own open false",
                        "/persistentgroup add Lobby open false", "Alice /autojoingroup set Own", "/autojoingroup global set Lobby",
                        "voice Alice", "voice Bob", "/autojoingroup global force true", "voice Alice", "wait 0.3"),
                "[Alice] <gray>You joined <white>Own", "[Bob] <gray>You joined <white>Lobby", "[Alice] <gray>You joined <white>Lobby");
    }

    @Test
    void savedGroupsAreLiveAgainAfterARestart() throws Exception {
        type("/persistentgroup add Room open false");
        stop();
        assertHas(type("/alrifen info"), "Restored 1 persistent voice group(s).", "<white>1</white> saved, <white>1</white> live");
    }

    @Test
    void forcedTypeReplacesAPlayersGroupKeepingItsSettings() throws Exception {
        write("config.yml", "force_group_type: open\n");
        assertHas(type("join Alice 0 64 0", "voice Alice", "creategroup Alice Mine isolated secret", "/alrifen groups"),
                "<white>Mine</white> (open, password), 1 member(s)");
    }

    @Test
    void joinSummaryShowsTheVisibleGroupsInUse() throws Exception {
        String out = type("join Bob 0 64 0", "join Carol 0 64 0", "join Dave 0 64 0", "voice Bob", "voice Carol",
                "voice Dave", "creategroup Bob Open open", "creategroup Carol Locked normal pw",
                "/persistentgroup add Hidden open true", "/forcejoingroup Dave Hidden", "join Alice 0 64 0", "wait 1.3");
        List<String> alice = out.lines().filter(line -> line.startsWith("[Alice]")).toList();
        assertEquals(3, alice.size(), out);
        assertHas(alice.get(0), "2 player(s) are in voice groups:");
        String open = alice.get(1).contains("Open") ? alice.get(1) : alice.get(2);
        String locked = alice.get(1).contains("Locked") ? alice.get(1) : alice.get(2);
        assertHas(open, "<click:run_command:'/voicechat join ", "Join Open");
        assertHas(locked, "normal, password");
        assertFalse(locked.contains("run_command"), locked);
    }

    @Test
    void permissionDefaultsDecideWhoMayUseEachCommand() throws Exception {
        write("config.yml", "permission_defaults:\n  instantgroup: everyone\n  persistentgroup: NOONE\n  forcejoingroup: maybe\n");
        assertHas(type("join Alice 0 64 0 op", "join Bob 0 64 0", "Bob /instantgroup", "Alice /persistentgroup list",
                        "Bob /forcejoingroup Alice x", "Alice /forcejoingroup Bob x"),
                "Invalid permission_defaults.forcejoingroup 'MAYBE'", "[Bob] <red>Voice chat is not available",
                "[Alice] <red>Unknown command", "[Bob] <red>Unknown command", "[Alice] <red>That player is not connected");
    }

    @Test
    void tabCompletesRangesGroupsPlayersAndNone() throws Exception {
        assertHas(type("join Alice 0 64 0 op", "voice Alice", "/persistentgroup add \"Team Room\" open false",
                        "creategroup Alice Running open", "tab Alice /instantgroup ", "tab Alice /persistentgroup remove \"te",
                        "tab Alice /forcejoingroup A", "tab Alice /forcejoingroup Alice ",
                        "tab Alice /persistentgroup edit x password "),
                "[tab] 128, 256\n", "[tab] \"Team Room\"\n", "[tab] Alice\n", "[tab] \"Team Room\", Running\n", "[tab] none\n");
    }
}
