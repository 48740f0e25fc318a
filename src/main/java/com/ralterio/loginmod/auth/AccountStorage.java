/*
 * Keeps registered accounts in a concurrent map keyed by the lowercased username and mirrors them
 * to a pretty-printed JSON array file. load replaces the map with the file's contents. Each put,
 * and each remove that finds an entry, writes the whole list back through save. load and save are
 * synchronized against each other, while reads go to the map without locking.
 */
package com.ralterio.loginmod.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralterio.loginmod.Loginforminecraft;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path filePath;
    private final Map<String, PlayerAccount> accounts = new ConcurrentHashMap<>();

    public AccountStorage(Path filePath) {
        this.filePath = filePath;
    }

    /**
     * Locale.ROOT keeps the lowercasing the same whatever the default locale is. "Alex" and "ALEX"
     * share one key, so a second put replaces the first.
     */
    private static String key(String username) {
        return username.toLowerCase(Locale.ROOT);
    }

    public synchronized void load() {
        // Clearing first means that a missing file leaves no accounts at all.
        accounts.clear();
        if (!Files.exists(filePath)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
            TypeToken<List<PlayerAccount>> token = new TypeToken<>() {};
            List<PlayerAccount> list = GSON.fromJson(reader, token.getType());
            if (list != null) {
                for (PlayerAccount account : list) {
                    // Entries with no username are skipped. If two entries differ only in case,
                    // the later one in the file wins.
                    if (account != null && account.getUsername() != null) {
                        accounts.put(key(account.getUsername()), account);
                    }
                }
            }
            Loginforminecraft.LOGGER.info("已加载 {} 个已注册账户", accounts.size());
        } catch (IOException | RuntimeException e) {
            Loginforminecraft.LOGGER.error("加载账户数据失败: {}", filePath, e);
        }
    }

    public synchronized void save() {
        try {
            if (filePath.getParent() != null) {
                Files.createDirectories(filePath.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
                // Writes a snapshot of the values. The order follows the map's iteration order,
                // not the order of registration.
                GSON.toJson(new ArrayList<>(accounts.values()), writer);
            }
        } catch (IOException e) {
            Loginforminecraft.LOGGER.error("保存账户数据失败: {}", filePath, e);
        }
    }

    public boolean isRegistered(String username) {
        return accounts.containsKey(key(username));
    }

    public PlayerAccount get(String username) {
        return accounts.get(key(username));
    }

    public void put(PlayerAccount account) {
        accounts.put(key(account.getUsername()), account);
        save();
    }

    public boolean remove(String username) {
        boolean existed = accounts.remove(key(username)) != null;
        if (existed) {
            save();
        }
        return existed;
    }

    /**
     * Returns a copy, so callers can change the list without touching storage.
     */
    public List<PlayerAccount> listAll() {
        return new ArrayList<>(accounts.values());
    }

    public int size() {
        return accounts.size();
    }
}
