// Stand-in for the host (Mojang's libraries): only what this mod and its example server call.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The typed line and how far it has been read.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    /**
     * Reads up to the next space, which is left unread.
     */
    public String readWord() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') {
            cursor++;
        }
        if (start == cursor) {
            throw new CommandSyntaxException("Expected a word at position " + start);
        }
        return string.substring(start, cursor);
    }

    public char peek() {
        return string.charAt(cursor);
    }

    /**
     * Reads through the closing double quote; inside, \" and \\ stand for " and \.
     */
    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor++;
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') {
                return result.toString();
            }
            if (c == '\\' && canRead()) {
                c = string.charAt(cursor++);
            }
            result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string at position " + start);
    }
}
