// Stand-in for the host (NeoForge): only what this mod and its example server call.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/**
 * The generic screen for editing a mod's registered configs; no client runs here to show it.
 */
public class ConfigurationScreen extends Screen {
    public ConfigurationScreen(ModContainer mod, Screen parent) {
    }
}
