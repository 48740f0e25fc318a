// Stand-in for the host (NeoForge's mod loader, FML): only what this mod and its example server call.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    /**
     * A SERVER config is read from the world's serverconfig folder when a server starts.
     */
    public enum Type {
        SERVER
    }
}
