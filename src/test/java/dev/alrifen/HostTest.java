package dev.alrifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Runs the plugin in the stand-in host on a fresh data folder and reads what it printed. */
abstract class HostTest {
    @TempDir
    Path folder;
    Host host;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    Host start(boolean voicechat) throws Exception {
        host = new Host(folder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8), voicechat);
        return host;
    }

    /** Starts the host when none runs, types the lines and returns what was printed since the last call. */
    String type(String... lines) throws Exception {
        if (host == null) {
            start(true);
        }
        for (String line : lines) {
            host.line(line);
        }
        return printed();
    }

    String stop() throws Exception {
        host.stop();
        host = null;
        return printed();
    }

    private String printed() {
        String printed = bytes.toString(StandardCharsets.UTF_8);
        bytes.reset();
        return printed;
    }

    void write(String file, String text) throws IOException {
        Files.writeString(folder.resolve(file), text);
    }

    String read(String file) throws IOException {
        return Files.readString(folder.resolve(file));
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing '" + part + "' in:\n" + output);
        }
    }

    @AfterEach
    void stopHost() throws Exception {
        if (host != null) {
            stop();
        }
    }
}
