/*
 * Tests the permission check of a Gesture that was built with an empty permission.
 */
package com.eldalin.magicgestures.api.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GestureTest {

    @Test
    void anEmptyPermissionAllowsEveryone() {
        // a player who holds no permission at all
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class}, (proxy, method, args) -> false);
        Gesture gesture = new Gesture("wave", "", "Wave", null, null, "magicgestures.gestures.wave", null, false, 0, new GestureEquip());
        // The proxy answers every call with false, so a true result cannot come from the player's
        // own permission checks.
        assertTrue(gesture.hasPermission(player));
    }
}
