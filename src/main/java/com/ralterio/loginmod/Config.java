/*
 * Declares the mod's server config: where players wait before logging in, login timeout and
 * wrong-password limits, TPA settings, and names forced to offline authentication. Every value is
 * defined on one shared builder, and SPEC is built from it last. Static fields initialise in
 * source order, so a new entry must be declared above SPEC or it will be missing from the built
 * spec.
 */
package com.ralterio.loginmod;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue USE_LOGIN_DIMENSION = BUILDER
            .comment("未登录玩家等待位置开关：true = 使用独立登录维度（虚空悬浮），false = 使用下方 spawn 配置的指定位置")
            .define("spawn.useLoginDimension", true);

    public static final ModConfigSpec.ConfigValue<String> SPAWN_DIMENSION = BUILDER
            .comment("指定位置模式（或登录维度未加载时）使用的临时出生维度 ID")
            .define("spawn.dimension", "minecraft:overworld");

    public static final ModConfigSpec.DoubleValue SPAWN_X = BUILDER
            .comment("临时出生点 X 坐标")
            .defineInRange("spawn.x", 0.0, -3.0E7, 3.0E7);

    /**
     * The default height of 500 lies inside the allowed range of -2048 to 2048, so it passes
     * validation as it is.
     */
    public static final ModConfigSpec.DoubleValue SPAWN_Y = BUILDER
            .comment("临时出生点 Y 坐标")
            .defineInRange("spawn.y", 500.0, -2048.0, 2048.0);

    public static final ModConfigSpec.DoubleValue SPAWN_Z = BUILDER
            .comment("临时出生点 Z 坐标")
            .defineInRange("spawn.z", 0.0, -3.0E7, 3.0E7);

    public static final ModConfigSpec.DoubleValue SPAWN_YAW = BUILDER
            .comment("临时出生点水平朝向")
            .defineInRange("spawn.yaw", 0.0, -180.0, 180.0);

    public static final ModConfigSpec.DoubleValue SPAWN_PITCH = BUILDER
            .comment("临时出生点垂直朝向")
            .defineInRange("spawn.pitch", 0.0, -90.0, 90.0);

    public static final ModConfigSpec.IntValue LOGIN_TIMEOUT_SECONDS = BUILDER
            .comment("登录超时时间（秒），超时未登录将被踢出，0 表示不限时")
            .defineInRange("auth.loginTimeoutSeconds", 180, 0, 3600);

    public static final ModConfigSpec.IntValue MAX_LOGIN_ATTEMPTS = BUILDER
            .comment("允许的最大密码错误次数，超过将被踢出")
            .defineInRange("auth.maxLoginAttempts", 5, 1, 100);

    public static final ModConfigSpec.BooleanValue TPA_ENABLED = BUILDER
            .comment("是否启用 TPA 玩家互传功能（/tpa /tpaccept /tpdeny /tpacancel）")
            .define("tpa.enabled", true);

    public static final ModConfigSpec.IntValue TPA_REQUEST_TIMEOUT_SECONDS = BUILDER
            .comment("TPA 请求超时时间（秒），超时后请求自动失效")
            .defineInRange("tpa.requestTimeoutSeconds", 60, 5, 600);

    /**
     * New list elements default to an empty string, and the validator accepts any String, so the
     * list can hold blank or duplicate names.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FORCED_OFFLINE_PLAYERS = BUILDER
            .comment("强制转为离线认证模式的正版玩家名列表")
            .defineListAllowEmpty("auth.forcedOfflinePlayers", List.of(), () -> "", Config::validateString);

    private static boolean validateString(Object obj) {
        return obj instanceof String;
    }

    /**
     * Scans the list in order and ignores case, so "Steve" matches an entry "steve". An empty list
     * or a null username gives false.
     */
    public static boolean isForcedOffline(String username) {
        for (String name : FORCED_OFFLINE_PLAYERS.get()) {
            if (name.equalsIgnoreCase(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must stay the last declaration. Building earlier would leave out every value defined after
     * it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
