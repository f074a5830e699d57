/*
 * Builds the Brigadier literal trees for five root commands and registers them through Paper's
 * Commands registrar. Each executing node pulls its typed arguments out of the CommandContext and
 * hands them, with the Bukkit sender, to one CommandActions method, then returns SINGLE_SUCCESS
 * whatever that method did. Permission checks sit in requires() predicates on root and subcommand
 * nodes, so a sender who fails one cannot reach that branch at all. Tab completions come from
 * GroupStore.names() and CommandActions suggestion lists, filtered by a case-insensitive prefix in
 * suggest. Free-text passwords and new names pass through cleanValue before they reach the
 * actions.
 */
package dev.alrifen;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/** Declares Paper's typed Brigadier command tree and delegates execution. */
final class CommandTree {
    /**
     * Shared by the root node and the player-only node, so both incomplete forms print the same
     * hint.
     */
    private static final String FORCEJOIN_USAGE = "/forcejoingroup <player> <group name or ID>";
    /**
     * Printed for every incomplete add form: bare add, add with only a name, and add with a name
     * and type but no hidden flag.
     */
    private static final String ADD_USAGE = "/persistentgroup add <name> <normal|open|isolated> <true|false> [password]";

    /**
     * In this class the store is only read, for group-name suggestions. Every change goes through
     * actions.
     */
    private final GroupStore store;
    private final CommandActions actions;

    CommandTree(GroupStore store, CommandActions actions) {
        this.store = store;
        this.actions = actions;
    }

    /**
     * Each call supplies the built root node, its help description and its aliases. Only the
     * management command gets an alias.
     */
    void register(Commands commands) {
        commands.register(instantGroup(), "Create or join an instant voice group with nearby players", List.of());
        commands.register(persistentGroup(), "Manage persistent voice groups", List.of());
        commands.register(autoJoinGroup(), "Configure personal or global automatic group joining", List.of());
        commands.register(forceJoinGroup(), "Move a player into your current voice group", List.of());
        commands.register(manage(), "Reload the plugin or see its status and the voice groups in use", List.of("vgm"));
    }

    /**
     * The root is reachable with either RELOAD or INFO, but each child checks its own node. A
     * sender holding only INFO sees the root and info/groups, while reload stays unavailable to
     * them.
     */
    private LiteralCommandNode<CommandSourceStack> manage() {
        return Commands.literal("alrifen")
                .requires(source -> can(source, Permissions.RELOAD) || can(source, Permissions.INFO))
                .executes(usage("/alrifen <reload|info|groups>"))
                .then(Commands.literal("reload").requires(source -> can(source, Permissions.RELOAD))
                        .executes(run(actions::reload)))
                .then(Commands.literal("info").requires(source -> can(source, Permissions.INFO))
                        .executes(run(actions::info)))
                .then(Commands.literal("groups").requires(source -> can(source, Permissions.INFO))
                        .executes(run(actions::groups)))
                .build();
    }

    /**
     * With no argument the range passed is null, so choosing a range is left to
     * CommandActions.instant. The double argument has a minimum of 1, so Brigadier rejects 0.5
     * before any action runs.
     */
    private LiteralCommandNode<CommandSourceStack> instantGroup() {
        return Commands.literal("instantgroup").requires(source -> can(source, Permissions.INSTANT))
                .executes(run(sender -> actions.instant(sender, null)))
                .then(Commands.argument("range", DoubleArgumentType.doubleArg(1))
                        .suggests((context, builder) -> suggest(builder, actions.rangeSuggestions()))
                        .executes(context -> {
                            // getDouble returns a primitive that is boxed into the nullable range
                            // parameter shared with the no-argument branch.
                            actions.instant(sender(context), DoubleArgumentType.getDouble(context, "range"));
                            return Command.SINGLE_SUCCESS;
                        }))
                .build();
    }

    /**
     * Only the root checks PERSISTENT, and none of the list/add/edit/remove children add their own
     * requires(). Holding that node therefore grants every subcommand.
     */
    private LiteralCommandNode<CommandSourceStack> persistentGroup() {
        return Commands.literal("persistentgroup").requires(source -> can(source, Permissions.PERSISTENT))
                .executes(usage("/persistentgroup <list|add|edit|remove>"))
                .then(Commands.literal("list").executes(run(actions::listGroups)))
                .then(addNode())
                .then(editNode())
                .then(Commands.literal("remove").then(Commands.argument("group", StringArgumentType.greedyString())
                        .suggests((context, builder) -> suggest(builder, store.names()))
                        .executes(context -> {
                            // remove takes a greedy string, so a name with spaces works with or
                            // without quotes. The raw text, quotes included, goes to removeGroup
                            // unchanged.
                            actions.removeGroup(sender(context), StringArgumentType.getString(context, "group"));
                            return Command.SINGLE_SUCCESS;
                        })))
                .build();
    }

    /**
     * Builds add <name> <type> <hidden> [password]. There is one literal child per entry in
     * GROUP_TYPES, so only those spellings parse as a type. The name uses string(), so a name
     * containing spaces must be quoted.
     */
    private LiteralArgumentBuilder<CommandSourceStack> addNode() {
        RequiredArgumentBuilder<CommandSourceStack, String> name = Commands.argument("name", StringArgumentType.string())
                .executes(usage(ADD_USAGE));
        // Each lambda below captures this iteration's type, so every literal branch passes its own
        // type to add.
        for (String type : AlriFenPlugin.GROUP_TYPES) {
            LiteralArgumentBuilder<CommandSourceStack> typeNode = Commands.literal(type)
                    .executes(usage(ADD_USAGE));
            // Stopping after the boolean passes a null password. Otherwise the rest of the line is
            // taken as the password and cleaned first.
            typeNode.then(Commands.argument("hidden", BoolArgumentType.bool())
                    .executes(context -> add(context, type, null))
                    .then(Commands.argument("password", StringArgumentType.greedyString())
                            .executes(context -> add(context, type,
                                    cleanValue(StringArgumentType.getString(context, "password"))))));
            name.then(typeNode);
        }
        return Commands.literal("add").executes(usage(ADD_USAGE)).then(name);
    }

    /**
     * Only reached from nodes beneath both the name and hidden arguments, so both lookups always
     * find a value.
     */
    private int add(CommandContext<CommandSourceStack> context, String type, String password) {
        actions.addGroup(sender(context), StringArgumentType.getString(context, "name"), type,
                BoolArgumentType.getBool(context, "hidden"), password);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Builds edit <group> <name|type|hidden|password> <value>. Every branch funnels into edit with
     * the property as a string, and the boolean is turned into "true" or "false" for hidden. The
     * group argument uses string() rather than a greedy string because more tokens follow it.
     */
    private LiteralArgumentBuilder<CommandSourceStack> editNode() {
        // The type node is built before the chain because its children come from the GROUP_TYPES
        // loop.
        LiteralArgumentBuilder<CommandSourceStack> type = Commands.literal("type");
        for (String groupType : AlriFenPlugin.GROUP_TYPES) {
            type.then(Commands.literal(groupType).executes(context -> edit(context, "type", groupType)));
        }
        return Commands.literal("edit")
                .then(Commands.argument("group", StringArgumentType.string())
                        .suggests((context, builder) -> suggest(builder, store.names()))
                        .then(Commands.literal("name").then(Commands.argument("value", StringArgumentType.greedyString())
                                .executes(context -> edit(context, "name",
                                        cleanValue(StringArgumentType.getString(context, "value"))))))
                        .then(type)
                        .then(Commands.literal("hidden").then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(context -> edit(context, "hidden",
                                        Boolean.toString(BoolArgumentType.getBool(context, "value"))))))
                        .then(Commands.literal("password").then(Commands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggest(builder, List.of("none")))
                                .executes(context -> edit(context, "password",
                                        cleanValue(StringArgumentType.getString(context, "value")))))));
    }

    /**
     * Reads the group argument, which exists on every branch that calls this.
     */
    private int edit(CommandContext<CommandSourceStack> context, String property, String value) {
        actions.editGroup(sender(context), StringArgumentType.getString(context, "group"), property, value);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The root is reachable with either AUTOJOIN or AUTOJOIN_GLOBAL. set and remove need AUTOJOIN,
     * and global needs AUTOJOIN_GLOBAL. set's group is a single, quotable string so a password can
     * follow, while global set's group is greedy because nothing follows it.
     */
    private LiteralCommandNode<CommandSourceStack> autoJoinGroup() {
        return Commands.literal("autojoingroup")
                .requires(source -> can(source, Permissions.AUTOJOIN) || can(source, Permissions.AUTOJOIN_GLOBAL))
                .executes(usage("/autojoingroup <set <group> [password]|remove|global>"))
                .then(Commands.literal("set").requires(source -> can(source, Permissions.AUTOJOIN))
                        .then(Commands.argument("group", StringArgumentType.string())
                        .suggests((context, builder) -> suggest(builder, store.names()))
                        .executes(context -> {
                            // A null password means the player omitted it.
                            actions.autoJoinSet(sender(context), StringArgumentType.getString(context, "group"), null);
                            return Command.SINGLE_SUCCESS;
                        }).then(Commands.argument("password", StringArgumentType.greedyString())
                        .executes(context -> {
                            actions.autoJoinSet(sender(context), StringArgumentType.getString(context, "group"),
                                    cleanValue(StringArgumentType.getString(context, "password")));
                            return Command.SINGLE_SUCCESS;
                        })))
                )
                .then(Commands.literal("remove").requires(source -> can(source, Permissions.AUTOJOIN))
                        .executes(run(actions::autoJoinRemove)))
                .then(Commands.literal("global").requires(source -> can(source, Permissions.AUTOJOIN_GLOBAL))
                        .executes(usage("/autojoingroup global <set <group>|remove|force <true|false>>"))
                        .then(Commands.literal("set").then(Commands.argument("group", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggest(builder, store.names()))
                                .executes(context -> {
                                    actions.autoJoinGlobalSet(sender(context), StringArgumentType.getString(context, "group"));
                                    return Command.SINGLE_SUCCESS;
                                })))
                        .then(Commands.literal("remove").executes(run(actions::autoJoinGlobalRemove)))
                        .then(Commands.literal("force").then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(context -> {
                                    actions.autoJoinGlobalForce(sender(context), BoolArgumentType.getBool(context, "value"));
                                    return Command.SINGLE_SUCCESS;
                                })))
                )
                .build();
    }

    /**
     * player is a word() argument: one unquoted token. group is greedy, so a name with spaces or a
     * UUID can be typed as the rest of the line. Stopping after the player prints the usage.
     */
    private LiteralCommandNode<CommandSourceStack> forceJoinGroup() {
        return Commands.literal("forcejoingroup").requires(source -> can(source, Permissions.FORCEJOIN))
                .executes(usage(FORCEJOIN_USAGE))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(builder, actions.onlinePlayerNames()))
                        .executes(usage(FORCEJOIN_USAGE))
                        .then(Commands.argument("group", StringArgumentType.greedyString())
                        .suggests((context, builder) -> suggest(builder, actions.forceJoinGroupSuggestions()))
                        .executes(context -> {
                            actions.forceJoin(sender(context), StringArgumentType.getString(context, "player"),
                                    StringArgumentType.getString(context, "group"));
                            return Command.SINGLE_SUCCESS;
                        })))
                .build();
    }

    private static CommandSender sender(CommandContext<CommandSourceStack> context) {
        return context.getSource().getSender();
    }

    /**
     * Checks the Bukkit sender carried by the source stack, not any executing entity.
     */
    private static boolean can(CommandSourceStack source, String permission) {
        return source.getSender().hasPermission(permission);
    }

    /**
     * Adapts a per-sender action into a Brigadier Command that always reports SINGLE_SUCCESS (1).
     */
    private static Command<CommandSourceStack> run(Consumer<CommandSender> action) {
        return context -> {
            action.accept(sender(context));
            return Command.SINGLE_SUCCESS;
        };
    }

    /**
     * The usage text goes through actions.usage, so any formatting or wording is applied there.
     */
    private Command<CommandSourceStack> usage(String text) {
        return run(sender -> actions.usage(sender, text));
    }

    /**
     * Normalizes greedy input by splitting it with ArgParser.tokenize and rejoining every token
     * from index 0.
     */
    private static String cleanValue(String raw) {
        return ArgParser.join(ArgParser.tokenize(raw), 0);
    }

    /**
     * Compares the lowercased remaining input against each option lowered with Locale.ROOT. Typing
     * "ca" offers Cave but not the quoted "\"Camp Fire\"", which only matches once the quote is
     * typed. Empty input offers every option.
     */
    private static CompletableFuture<Suggestions> suggest(SuggestionsBuilder builder, Collection<String> options) {
        String start = builder.getRemainingLowerCase();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(start)) {
                builder.suggest(option);
            }
        }
        return builder.buildFuture();
    }
}
