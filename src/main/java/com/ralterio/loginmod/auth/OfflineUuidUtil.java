package com.ralterio.loginmod.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 离线模式 UUID 工具类。
 */
public final class OfflineUuidUtil {
    private OfflineUuidUtil() {
    }

    /**
     * 根据用户名生成离线模式 UUID（基于 "OfflinePlayer:" + 用户名 的名称 UUID）。
     * <p>
     * 离线 UUID 完全由用户名决定，使用相同用户名即可得到相同的 UUID。
     *
     * @param username Minecraft 用户名
     * @return 对应的离线 UUID
     */
    public static UUID getOfflineUuid(String username) {
        // Bytes are UTF-8 and the name is not normalized. "Steve" and "steve" give different
        // UUIDs.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }
}
