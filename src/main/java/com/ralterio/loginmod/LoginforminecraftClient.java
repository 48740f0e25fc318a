/*
 * Client-only entry for the same mod id. Its constructor registers NeoForge's generic
 * ConfigurationScreen as the config screen factory, so the mod's settings can be edited from the
 * client. The client setup handler only logs a greeting and the current user's name.
 */
package com.ralterio.loginmod;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = Loginforminecraft.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = Loginforminecraft.MODID, value = Dist.CLIENT)
public class LoginforminecraftClient {
    public LoginforminecraftClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Static, and found through the EventBusSubscriber annotation rather than registered by hand.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        Loginforminecraft.LOGGER.info("HELLO FROM CLIENT SETUP");
        Loginforminecraft.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }
}
