/*
 * Makes DedicatedServer.isUnderSpawnProtection report false for every level, position and player,
 * so no block near spawn is ever protected.
 */
package com.ralterio.loginmod.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DedicatedServer.class)
public class MinecraftServerMixin {

    // Spawn protection is always off
    @Inject(method = "isUnderSpawnProtection", at = @At("HEAD"), cancellable = true)
    private void login_for_minecraft$disableSpawnProtection(ServerLevel level, BlockPos pos, Player player, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value at HEAD cancels the original method, so its own checks never run.
        cir.setReturnValue(false);
    }
}
