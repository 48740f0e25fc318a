/*
 * Copies one player's per-world files from one UUID's file names to another's inside the world
 * folder: playerdata .dat and .dat_old, advancements JSON and stats JSON. migrate runs four
 * copyFile calls and returns true if the .dat, advancements or stats copy succeeded.
 * autoMigrateToOffline works out the offline UUID from the username and calls migrate only when
 * the online UUID has a .dat file and the offline UUID does not. Files are copied, not moved, so
 * the source UUID's files stay in place.
 */
package com.ralterio.loginmod.auth;

import com.ralterio.loginmod.Loginforminecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * 玩家数据迁移工具。
 * 将旧 UUID 的数据迁移到新 UUID（例如从在线模式 UUID 迁移到离线模式 UUID）。
 */
public final class DataMigration {
    private DataMigration() {
    }

    /**
     * 迁移玩家数据文件。
     *
     * @param server        Minecraft 服务器实例
     * @param fromUuid      源 UUID（旧数据）
     * @param toUuid        目标 UUID（新数据）
     * @param overwrite     如果目标 UUID 已有数据，是否覆盖
     * @return 是否成功迁移（.dat、advancements 或 stats 中至少一个文件被迁移）
     */
    public static boolean migrate(MinecraftServer server, UUID fromUuid, UUID toUuid, boolean overwrite) {
        // Copying a UUID onto itself would only overwrite each file with itself, so this returns
        // false before touching the disk.
        if (fromUuid.equals(toUuid)) {
            return false;
        }

        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        // The |= operator evaluates both sides, so every copy runs even after an earlier one
        // failed. For example, a missing .dat with a present stats file still gives true.
        boolean migratedAny = false;

        // 1. 迁移 playerdata/*.dat
        migratedAny |= copyFile(
                worldRoot.resolve("playerdata").resolve(fromUuid + ".dat"),
                worldRoot.resolve("playerdata").resolve(toUuid + ".dat"),
                overwrite);
        // 2. 迁移备份文件 (.dat_old)，不计入迁移结果
        copyFile(
                worldRoot.resolve("playerdata").resolve(fromUuid + ".dat_old"),
                worldRoot.resolve("playerdata").resolve(toUuid + ".dat_old"),
                overwrite);
        // 3. 迁移 advancements/*.json
        migratedAny |= copyFile(
                worldRoot.resolve("advancements").resolve(fromUuid + ".json"),
                worldRoot.resolve("advancements").resolve(toUuid + ".json"),
                overwrite);
        // 4. 迁移 stats/*.json
        migratedAny |= copyFile(
                worldRoot.resolve("stats").resolve(fromUuid + ".json"),
                worldRoot.resolve("stats").resolve(toUuid + ".json"),
                overwrite);

        if (migratedAny) {
            Loginforminecraft.LOGGER.info("已将玩家数据从 {} 迁移到 {}", fromUuid, toUuid);
        }
        return migratedAny;
    }

    /**
     * 自动迁移：如果玩家名对应的离线 UUID 下无数据，
     * 而对应在线 UUID 有数据，则自动迁移。
     */
    public static boolean autoMigrateToOffline(MinecraftServer server, UUID onlineUuid, String username) {
        UUID offlineUuid = OfflineUuidUtil.getOfflineUuid(username);
        // When the player already uses the offline UUID, as on an offline-mode server, both names
        // point at the same files and there is nothing to move.
        if (onlineUuid.equals(offlineUuid)) {
            return false;
        }

        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        Path offlineData = worldRoot.resolve("playerdata").resolve(offlineUuid + ".dat");
        Path onlineData = worldRoot.resolve("playerdata").resolve(onlineUuid + ".dat");

        // Only the .dat files decide this. If the offline .dat exists, nothing is migrated even
        // when its advancements or stats are missing. The false overwrite flag means no file under
        // the offline UUID is ever replaced here.
        if (!Files.exists(offlineData) && Files.exists(onlineData)) {
            return migrate(server, onlineUuid, offlineUuid, false);
        }
        return false;
    }

    /**
     * Returns true only when the copy finished. A missing source, an existing target without
     * overwrite, or an IOException each give false. The exception is logged rather than thrown, so
     * the other copies in migrate still run.
     */
    private static boolean copyFile(Path source, Path target, boolean overwrite) {
        try {
            if (!Files.exists(source)) {
                return false;
            }
            if (Files.exists(target) && !overwrite) {
                return false;
            }
            // Creates folders such as advancements when a world does not have them yet. getParent
            // is null only for a bare file name.
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            // REPLACE_EXISTING is needed for the overwrite=true case that passed the check above;
            // without it Files.copy throws FileAlreadyExistsException when the target exists.
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Loginforminecraft.LOGGER.error("迁移文件失败: {} -> {}", source, target, e);
            return false;
        }
    }
}
