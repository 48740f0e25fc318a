/*
 * Mod entry point: when the mod loads, its constructor registers Config.SPEC as a SERVER-type
 * config on the mod container and logs that the mod has loaded.
 */
package com.ralterio.loginmod;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(Loginforminecraft.MODID)
public class Loginforminecraft {
    public static final String MODID = "login_for_minecraft";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Loginforminecraft(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        LOGGER.info("Login for minecraft 认证 Mod 已加载。");
    }
}
