// Stand-in for the host (Mojang's libraries): only what this mod and its example server call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the tree one word at a time. Never throws: an error is kept for execute.
     */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        CommandSyntaxException error = null;
        try {
            while (node == null || reader.canRead()) {
                if (node != null) {
                    reader.setCursor(reader.getCursor() + 1);
                }
                // The first child that reads its word is kept even if the words after it then
                // fail, whereas Brigadier parses the rest of the line under every matching child
                // and keeps the best result.
                node = next(children, reader, arguments, source);
                children = node.getChildren();
            }
            if (node.getCommand() == null) {
                error = new CommandSyntaxException("Incomplete command: " + command);
            }
        } catch (CommandSyntaxException e) {
            error = e;
        }
        Command<S> run = error == null ? node.getCommand() : null;
        return new ParseResults<>(new CommandContext<>(source, arguments, run), reader, error);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) {
            throw parse.getError();
        }
        return parse.getContext().getCommand().run(parse.getContext());
    }

    /**
     * Literals are tried before arguments. A node whose requirement the source fails is not seen.
     */
    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> children, StringReader reader,
                                       Map<String, Object> arguments, S source) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = new CommandSyntaxException(
                (start == 0 ? "Unknown command: " : "Unknown or incorrect argument: ") + reader.getString());
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(children);
        ordered.sort(Comparator.comparing(child -> !(child instanceof LiteralArgumentBuilder)));
        for (ArgumentBuilder<S, ?> child : ordered) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                return child;
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralArgumentBuilder)) {
                    error = e;
                }
                reader.setCursor(start);
            }
        }
        throw error;
    }
}
