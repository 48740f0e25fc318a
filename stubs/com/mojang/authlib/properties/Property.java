// Stand-in for the host (Mojang's libraries): only what this mod and its example server call.
package com.mojang.authlib.properties;

/**
 * One profile property, such as the skin textures, with the signature that vouches for it.
 */
public record Property(String name, String value, String signature) {
}
