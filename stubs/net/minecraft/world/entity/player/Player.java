// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
}
