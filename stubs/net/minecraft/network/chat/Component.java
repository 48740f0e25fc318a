// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
