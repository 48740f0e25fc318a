/*
 * Holds one account: username, offline UUID text and registration time are fixed at construction,
 * while the password hash, last login time, last IP and last location can change. The six location
 * fields are set only together, and hasLastLocation looks at the dimension alone. The coordinates
 * therefore mean something only when it is true; before then they read zero.
 */
package com.ralterio.loginmod.auth;

/**
 * One registered account, stored by AccountStorage as JSON. The last location is unset until the
 * player first leaves while logged in.
 */
public class PlayerAccount {
    private final String username;
    private String passwordHash;
    private final String offlineUuid;
    private final long registeredAt;
    /**
     * Zero until setLastLoginAt is called.
     */
    private long lastLoginAt;
    /**
     * Null until setLastIp is called.
     */
    private String lastIp;
    /**
     * Null means no saved location; passing a null dimension to setLastLocation makes
     * hasLastLocation false again.
     */
    private String lastDimension;
    private double lastX;
    private double lastY;
    private double lastZ;
    private float lastYaw;
    private float lastPitch;

    public PlayerAccount(String username, String passwordHash, String offlineUuid, long registeredAt) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.offlineUuid = offlineUuid;
        this.registeredAt = registeredAt;
    }

    public String getUsername() {
        return username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getOfflineUuid() {
        return offlineUuid;
    }

    public long getRegisteredAt() {
        return registeredAt;
    }

    public long getLastLoginAt() {
        return lastLoginAt;
    }

    public void setLastLoginAt(long lastLoginAt) {
        this.lastLoginAt = lastLoginAt;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public boolean hasLastLocation() {
        return lastDimension != null;
    }

    public void setLastLocation(String dimension, double x, double y, double z, float yaw, float pitch) {
        this.lastDimension = dimension;
        this.lastX = x;
        this.lastY = y;
        this.lastZ = z;
        this.lastYaw = yaw;
        this.lastPitch = pitch;
    }

    public String getLastDimension() {
        return lastDimension;
    }

    public double getLastX() {
        return lastX;
    }

    public double getLastY() {
        return lastY;
    }

    public double getLastZ() {
        return lastZ;
    }

    public float getLastYaw() {
        return lastYaw;
    }

    public float getLastPitch() {
        return lastPitch;
    }
}
