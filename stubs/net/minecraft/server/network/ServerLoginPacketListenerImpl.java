// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.server.network;

/**
 * Only the target of ServerLoginPacketListenerMixin; the example server calls the mixin's handler
 * itself, as no Mixin runtime is here to apply it.
 */
public class ServerLoginPacketListenerImpl {
}
