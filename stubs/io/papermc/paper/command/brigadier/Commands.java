// Stand-in for the Paper API: the server's command registrar, holding the root of the command tree.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;

public final class Commands {
    private final CommandNode<CommandSourceStack> root = new CommandNode<>("", null, source -> true, null, null);

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * The description is ignored and nothing is returned; Paper's registrar returns the labels it
     * registered.
     */
    public void register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        root.addChild(node.getName(), node);
        aliases.forEach(alias -> root.addChild(alias, node));
    }

    public CommandNode<CommandSourceStack> getRoot() {
        return root;
    }
}
