// Stand-in for the host (Mojang's libraries): only what this mod and its example server call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    /**
     * Plain decimal numbers only, so words such as NaN or Infinity are refused.
     */
    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readWord();
        if (!word.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        double value = Double.parseDouble(word);
        if (value < minimum || value > maximum) {
            // An out-of-range value gets one message naming both bounds, whereas Brigadier reports
            // too low and too high separately.
            throw new CommandSyntaxException("Double must be between " + minimum + " and " + maximum + ", found " + value);
        }
        return value;
    }
}
