// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = new ResourceKey<>(
            ResourceLocation.withDefaultNamespace("root"), ResourceLocation.withDefaultNamespace("dimension"));

    private Registries() {
    }
}
