// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.client;

/**
 * The game client, which cannot run here: it only lets the mod's client class compile.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft(new User(System.getProperty("user.name")));

    private final User user;

    private Minecraft(User user) {
        this.user = user;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }
}
