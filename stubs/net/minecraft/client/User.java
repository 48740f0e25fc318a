// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
