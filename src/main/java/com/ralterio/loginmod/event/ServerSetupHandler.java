/*
 * Ties the login system to the server lifecycle. When the server starts, AuthManager is
 * initialised with a JSON accounts file in the world folder. When the server stops, AuthManager is
 * shut down. During command registration, the player auth, admin auth and TPA command trees are
 * added to the dispatcher.
 */
package com.ralterio.loginmod.event;

import com.mojang.brigadier.CommandDispatcher;
import com.ralterio.loginmod.Loginforminecraft;
import com.ralterio.loginmod.auth.AuthManager;
import com.ralterio.loginmod.command.AdminAuthCommands;
import com.ralterio.loginmod.command.PlayerAuthCommands;
import com.ralterio.loginmod.command.TpaCommands;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = Loginforminecraft.MODID)
public final class ServerSetupHandler {
    private ServerSetupHandler() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // The file is resolved under the world's root directory, so each world save keeps its own
        // accounts file.
        Path storageFile = server.getWorldPath(LevelResource.ROOT).resolve("login_for_minecraft_accounts.json");
        AuthManager.init(server, storageFile);
        Loginforminecraft.LOGGER.info("认证系统已初始化，数据文件: {}", storageFile);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Counterpart to AuthManager.init in onServerStarting.
        AuthManager.shutdown();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        PlayerAuthCommands.register(dispatcher);
        AdminAuthCommands.register(dispatcher);
        TpaCommands.register(dispatcher);
        Loginforminecraft.LOGGER.info("已注册认证与 TPA 命令。");
    }
}
