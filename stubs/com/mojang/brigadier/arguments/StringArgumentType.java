// Stand-in for the host (Mojang's libraries): only what this mod and its example server call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /**
     * One word of the characters Brigadier reads unquoted: 0-9 A-Z a-z _ - . +
     */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /**
     * A word, or any text in double quotes.
     */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (quotable && reader.canRead() && reader.peek() == '"') {
            return reader.readQuotedString();
        }
        int start = reader.getCursor();
        String word = reader.readWord();
        if (!word.matches("[0-9A-Za-z_.+-]+")) {
            throw new CommandSyntaxException("Invalid characters in \"" + word + "\" at position " + start);
        }
        return word;
    }
}
