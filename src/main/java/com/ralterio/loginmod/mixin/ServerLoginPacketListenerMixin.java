/*
 * Rewrites the profile passed into verifyLoginAndFinishConnectionSetup so each player joins under
 * the offline UUID derived from their name. A profile that already carries that UUID passes
 * through untouched. Otherwise it tries to migrate the player's data from the incoming UUID first,
 * only logging a failure so the login still goes ahead. It then returns a new profile with the
 * offline UUID, the same name and the original properties.
 */
package com.ralterio.loginmod.mixin;

import com.mojang.authlib.GameProfile;
import com.ralterio.loginmod.Loginforminecraft;
import com.ralterio.loginmod.auth.DataMigration;
import com.ralterio.loginmod.auth.OfflineUuidUtil;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ServerLoginPacketListenerImpl.class)
public class ServerLoginPacketListenerMixin {

    @Shadow
    @Final
    MinecraftServer server;

    // Replaces the login profile with one carrying the offline-mode UUID for the name
    @ModifyVariable(method = "verifyLoginAndFinishConnectionSetup", at = @At("HEAD"), argsOnly = true)
    private GameProfile login_for_minecraft$forceOfflineUuid(GameProfile original) {
        if (original == null) {
            return null;
        }
        String name = original.getName();
        UUID offlineUuid = OfflineUuidUtil.getOfflineUuid(name);
        // Profiles that are already offline return here, so migration and logging happen only when
        // the UUIDs differ.
        if (offlineUuid.equals(original.getId())) {
            return original;
        }

        try {
            if (server != null) {
                // Migration reads the incoming UUID as its source, so it has to run before the
                // profile is replaced.
                DataMigration.autoMigrateToOffline(server, original.getId(), name);
            }
        } catch (Exception e) {
            Loginforminecraft.LOGGER.error("自动迁移玩家 {} 的数据时出错", name, e);
        }

        Loginforminecraft.LOGGER.info("将玩家 {} 的 UUID 从 {} 强制替换为离线 UUID {}", name, original.getId(), offlineUuid);
        GameProfile offlineProfile = new GameProfile(offlineUuid, name);
        // A new GameProfile starts with an empty property map, so without this copy the original
        // properties would be lost.
        offlineProfile.getProperties().putAll(original.getProperties());
        return offlineProfile;
    }
}
