// Stand-in for Brigadier: a node of the command tree; as the root, it parses typed input, runs the
// command it reaches and gives the suggestions for the last word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    /** Null for a fixed word. */
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final SuggestionProvider<S> suggestions;
    /** Keyed by the word that reaches the child, so an alias is one more key for the same node. */
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    /**
     * Brigadier keys children by the node's own name, so one node cannot also sit under an alias
     * word as it can here.
     */
    public void addChild(String word, CommandNode<S> child) {
        children.put(word, child);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parseChild(reader, source, arguments);
        while (reader.canRead()) {
            reader.setCursor(reader.getCursor() + 1);
            node = node.parseChild(reader, source, arguments);
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    public Suggestions suggest(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = this;
        while (true) {
            int start = reader.getCursor();
            try {
                CommandNode<S> next = node.parseChild(reader, source, arguments);
                if (reader.canRead()) {
                    // A complete word followed by a space: the suggestions are for what comes after it.
                    reader.setCursor(reader.getCursor() + 1);
                    node = next;
                    continue;
                }
            } catch (CommandSyntaxException partial) {
                // The last word is still being typed.
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            for (Map.Entry<String, CommandNode<S>> entry : node.children.entrySet()) {
                CommandNode<S> child = entry.getValue();
                if (!child.requirement.test(source)) {
                    continue;
                }
                // Literal keys are matched as typed, where Brigadier lowercases them too; an
                // argument without a provider suggests nothing here, where Brigadier asks its
                // argument type.
                if (child.type == null && entry.getKey().startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(entry.getKey());
                } else if (child.suggestions != null) {
                    // The returned future is ignored, where Brigadier gives each child its own
                    // builder and merges the futures.
                    child.suggestions.getSuggestions(new CommandContext<>(source, arguments), builder);
                }
            }
            return builder.build();
        }
    }

    /** Reads the first child that the source may use and that matches the input up to a space. */
    private CommandNode<S> parseChild(StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = new CommandSyntaxException(this.type == null && name.isEmpty()
                ? "Unknown command" : "Incorrect argument for command");
        // Takes the first usable child in map order that reads, where Brigadier tries each child,
        // preferring a matching literal, and keeps the best parse.
        for (Map.Entry<String, CommandNode<S>> entry : children.entrySet()) {
            CommandNode<S> child = entry.getValue();
            if (!child.requirement.test(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = child.read(entry.getKey(), reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                if (child.type != null) {
                    arguments.put(child.name, value);
                }
                return child;
            } catch (CommandSyntaxException e) {
                if (child.type != null) {
                    error = e;
                }
            }
        }
        reader.setCursor(start);
        throw error;
    }

    private Object read(String word, StringReader reader) throws CommandSyntaxException {
        if (type != null) {
            return type.parse(reader);
        }
        if (!reader.getRemaining().startsWith(word)) {
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        reader.setCursor(reader.getCursor() + word.length());
        return word;
    }
}
