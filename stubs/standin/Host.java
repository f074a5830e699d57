// Stand-in for the Paper server with the voice chat plugin: loads the plugin that plugin.yml names
// into a data folder, enables it, registers its commands, starts the voice server and then takes
// typed lines (README lists them). It has no network, no world to walk in and no clients.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Host {
    private final Server server;
    private final VoiceServer voice = new VoiceServer();
    private final Commands commands = new Commands();
    private final JavaPlugin plugin;
    private final CommandSender console;

    /** Arguments: the data folder (default: run). */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new File(args.length > 0 ? args[0] : "run"), System.out, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.line(line);
        }
        host.stop();
    }

    public Host(File dataFolder, PrintStream out, boolean voicechatInstalled) throws Exception {
        server = new Server(out);
        Bukkit.setServer(server);
        console = new CommandSender() {
            public void sendMessage(Component message) {
                server.print(getName(), message);
            }

            // In Bukkit the console counts as op, so a node whose default is false is still denied
            // to it unless granted; this console holds every node.
            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "CONSOLE";
            }
        };
        if (voicechatInstalled) {
            server.getServicesManager().register(BukkitVoicechatService.class, voice);
        }
        Map<String, Object> description;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        // Bukkit also reads each node's description and children, so a child is granted along with
        // its parent; here only the default is read and children are ignored.
        if (description.get("permissions") instanceof Map<?, ?> nodes) {
            nodes.forEach((node, settings) -> server.getPluginManager().addPermission(new Permission((String) node,
                    permissionDefault(String.valueOf(((Map<?, ?>) settings).get("default"))))));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder, () -> String.valueOf(description.get("version")), logger(out));
        // Paper calls the plugin's onLoad before enabling it, but this host goes straight from
        // init to enabling.
        onServerThread(() -> plugin.setEnabled(true));
        onServerThread(() -> plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS,
                new ReloadableRegistrarEvent<>(commands)));
        voice.fire(new VoicechatServerStartedEvent(voice));
    }

    public VoiceServer voice() {
        return voice;
    }

    /** Takes one typed line; a mistake in it is printed, not thrown. */
    public void line(String line) {
        if (line.isBlank() || line.trim().startsWith("#")) {
            return;
        }
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> onServerThread(() -> {
                    Player player = new Player(server, words[1], new Location(server.getWorld(),
                            Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])),
                            words.length > 5 && words[5].equals("op"));
                    server.addPlayer(player);
                    server.getPluginManager().callEvent(new PlayerJoinEvent(player));
                });
                case "voice" -> voice.connect(player(words[1]).getUniqueId());
                case "creategroup" -> voice.createGroup(player(words[1]).getUniqueId(), words[2],
                        Group.Type.valueOf(words[3].toUpperCase(Locale.ROOT)), words.length > 4 ? words[4] : null);
                case "vanish" -> player(words[1]).setMetadata("vanished", () -> true);
                case "hide" -> player(words[1]).hidePlayer(player(words[2]));
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    String input = line.substring(line.indexOf('/') + 1);
                    onServerThread(() -> {
                        try {
                            server.print("tab", Component.text(String.join(", ",
                                    commands.getRoot().suggest(input, source(sender)).getList())));
                        } catch (CommandSyntaxException e) {
                            server.print("tab", Component.text(e.getMessage()));
                        }
                    });
                }
                default -> {
                    int slash = line.indexOf('/');
                    if (slash < 0) {
                        throw new IllegalArgumentException("Unknown line");
                    }
                    String name = line.substring(0, slash).trim();
                    command(name.isEmpty() ? console : player(name), line.substring(slash + 1).trim());
                }
            }
        } catch (Exception e) {
            server.print("host", Component.text(line + ": " + e, NamedTextColor.RED));
        }
    }

    /** End of input: the voice server stops and the plugin is disabled. */
    public void stop() throws Exception {
        voice.fire(new VoicechatServerStoppedEvent(voice));
        onServerThread(() -> server.getPluginManager().disablePlugin(plugin));
        server.getScheduler().shutdown();
    }

    private void command(CommandSender sender, String input) throws Exception {
        onServerThread(() -> {
            try {
                commands.getRoot().execute(input, source(sender));
            } catch (CommandSyntaxException e) {
                sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
            }
        });
    }

    private static CommandSourceStack source(CommandSender sender) {
        return () -> sender;
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " has joined");
        }
        return player;
    }

    private void onServerThread(Runnable task) throws Exception {
        server.getScheduler().runAndWait(task);
    }

    /**
     * Bukkit also accepts NOT_OP spellings such as "notop" or "!op" and rejects unknown values;
     * here any value other than true or false becomes OP.
     */
    private static PermissionDefault permissionDefault(String value) {
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "true" -> PermissionDefault.TRUE;
            case "false" -> PermissionDefault.FALSE;
            default -> PermissionDefault.OP;
        };
    }

    private static Logger logger(PrintStream out) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return logger;
    }
}
