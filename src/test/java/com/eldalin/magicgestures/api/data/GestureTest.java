package com.eldalin.magicgestures.api.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GestureTest {

    /** A player that only answers getUniqueId and hasPermission(String). */
    static Player player(String... permissions) {
        Set<String> granted = Set.of(permissions);
        UUID uuid = UUID.randomUUID();
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class}, (proxy, method, args) -> switch (method.getName()) {
            case "getUniqueId" -> uuid;
            case "hasPermission" -> granted.contains(args[0]);
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    static Gesture gesture(String permission) {
        return new Gesture("wave", permission, "Wave", null, null, "magicgestures.gestures.wave", null, false, 0, new GestureEquip());
    }

    @Test
    void noPermissionOrEmptyAllowsEveryone() {
        assertTrue(gesture(null).hasPermission(player()));
        assertTrue(gesture("").hasPermission(player()));
    }

    @Test
    void permissionIsAskedOfThePlayer() {
        assertTrue(gesture("magicgestures.gestures.wave").hasPermission(player("magicgestures.gestures.wave")));
        assertFalse(gesture("magicgestures.gestures.wave").hasPermission(player("magicgestures.gestures.clap")));
    }
}
