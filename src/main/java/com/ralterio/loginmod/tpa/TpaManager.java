/*
 * Keeps pending teleport requests in memory in a single shared instance. Each target UUID maps to
 * an insertion-ordered map from sender to request, so a target holds at most one request per
 * sender. A request expires once it is older than the configured TPA timeout. Expiry is only
 * checked when a request is read, so expired entries stay until they are polled, cancelled or
 * cleared with the player. The outer map is concurrent, and each inner LinkedHashMap is guarded by
 * synchronising on the map itself. teleport moves one player to another player's position and
 * rotation.
 */
package com.ralterio.loginmod.tpa;

import com.ralterio.loginmod.Config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class TpaManager {
    public static TpaManager get() {
        return INSTANCE;
    }

    private static final TpaManager INSTANCE = new TpaManager();

    private TpaManager() {
    }

    public enum Type {
        TPA,
        TPA_HERE
    }

    public static final class Request {
        private final UUID sender;
        private final UUID target;
        private final Type type;
        /**
         * Epoch milliseconds taken when createRequest builds the request.
         */
        private final long createdAt;

        Request(UUID sender, UUID target, Type type, long createdAt) {
            this.sender = sender;
            this.target = target;
            this.type = type;
            this.createdAt = createdAt;
        }

        public UUID sender() {
            return sender;
        }

        public UUID target() {
            return target;
        }

        public Type type() {
            return type;
        }

        public long createdAt() {
            return createdAt;
        }
    }

    // target -> (sender -> request), in insertion order per target
    private final Map<UUID, Map<UUID, Request>> pendingByTarget = new ConcurrentHashMap<>();

    private long timeoutMillis() {
        // Example: a setting of 30 seconds gives 30000 ms. The 1000L keeps the product in long
        // arithmetic.
        return Config.TPA_REQUEST_TIMEOUT_SECONDS.get() * 1000L;
    }

    private boolean isExpired(Request req, long now) {
        // The comparison is strict, so a request exactly timeout milliseconds old still counts as
        // live.
        return (now - req.createdAt()) > timeoutMillis();
    }

    public Request createRequest(UUID sender, UUID target, Type type) {
        // On a ConcurrentHashMap, computeIfAbsent creates the inner map atomically when two
        // senders target the same player at once.
        Map<UUID, Request> map = pendingByTarget.computeIfAbsent(target, k -> new LinkedHashMap<>());
        Request req = new Request(sender, target, type, System.currentTimeMillis());
        synchronized (map) {
            // Removing before putting moves a repeated request from the same sender to the end of
            // the insertion order, so pollRequest treats it as the newest. A plain put would keep
            // its old position.
            map.remove(sender);
            map.put(sender, req);
        }
        return req;
    }

    public boolean hasRequest(UUID sender, UUID target) {
        Map<UUID, Request> map = pendingByTarget.get(target);
        if (map == null) {
            return false;
        }
        synchronized (map) {
            Request req = map.get(sender);
            // An expired request reports false here but is not removed.
            return req != null && !isExpired(req, System.currentTimeMillis());
        }
    }

    public Request pollRequest(UUID target, UUID sender) {
        Map<UUID, Request> map = pendingByTarget.get(target);
        if (map == null) {
            return null;
        }
        synchronized (map) {
            Request result = null;
            if (sender != null) {
                result = map.remove(sender);
            } else {
                // No sender given: take the most recent request
                UUID lastKey = null;
                // LinkedHashMap iterates in insertion order, so the last key seen is the newest
                // request.
                for (UUID key : map.keySet()) {
                    lastKey = key;
                }
                if (lastKey != null) {
                    result = map.remove(lastKey);
                }
            }
            // Empty inner maps are dropped, so the outer map only holds targets with something
            // pending.
            if (map.isEmpty()) {
                pendingByTarget.remove(target);
            }
            if (result == null) {
                return null;
            }
            // The request has already been removed, so an expired one is discarded and gives the
            // same null as no request at all.
            if (isExpired(result, System.currentTimeMillis())) {
                return null;
            }
            return result;
        }
    }

    public int cancelOutgoing(UUID sender) {
        int count = 0;
        Iterator<Map.Entry<UUID, Map<UUID, Request>>> it = pendingByTarget.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Map<UUID, Request>> entry = it.next();
            Map<UUID, Request> map = entry.getValue();
            synchronized (map) {
                if (map.remove(sender) != null) {
                    // Counts how many targets had a request from this sender.
                    count++;
                }
                if (map.isEmpty()) {
                    it.remove();
                }
            }
        }
        return count;
    }

    public void clearPlayer(UUID uuid) {
        // Drops every incoming request in one step, then scans all targets for this player's
        // outgoing ones.
        pendingByTarget.remove(uuid);
        cancelOutgoing(uuid);
    }

    public boolean teleport(ServerPlayer mover, ServerPlayer dest) {
        if (mover == null || dest == null) {
            return false;
        }
        // Uses the destination's level, so the mover can be moved to a player in another
        // dimension. The method returns false only when either player is null.
        ServerLevel level = dest.serverLevel();
        mover.teleportTo(level, dest.getX(), dest.getY(), dest.getZ(), dest.getYRot(), dest.getXRot());
        return true;
    }
}
