// Stand-in for the host (NeoForge's mod loader, FML): only what this mod and its example server call.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
