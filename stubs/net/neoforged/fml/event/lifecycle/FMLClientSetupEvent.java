// Stand-in for the host (NeoForge's mod loader, FML): only what this mod and its example server call.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/**
 * Posted on a game client once; never on a dedicated server.
 */
public class FMLClientSetupEvent extends Event {
}
