// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.world.entity;

public abstract class Entity {
}
