/*
 * Checks that a player model refuses an animation name it cannot resolve, and that the refusal
 * leaves no model registered for the entity. Before each test, a PlayerAnimator api is installed
 * whose NMS handler, model manager and animation manager are all built here. The registry holds a
 * single pack under test:pack with one animation, short. Renderers ignore every call, and range
 * managers answer every call with an empty set. The entity and the NMS interfaces are reflection
 * proxies that answer by method name through proxy.
 */
package com.eldalin.magicgestures.libs.playeranimator;

import static com.eldalin.magicgestures.libs.playeranimator.Packs.animation;
import static com.eldalin.magicgestures.libs.playeranimator.Packs.key;
import static com.eldalin.magicgestures.libs.playeranimator.Packs.pack;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationManager;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;
import com.eldalin.magicgestures.libs.playeranimator.api.exceptions.UnknownAnimationException;
import com.eldalin.magicgestures.libs.playeranimator.api.model.ModelManager;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.INMSHandler;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRangeManager;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRenderer;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerModelTest {
    private final ModelManager modelManager = new ModelManager();
    /**
     * The base entity answers only getLocation, at 1, 64, 1 with yaw 90 and a null world, and
     * getUniqueId. Every other call on it returns null.
     */
    private final Entity base = proxy(Entity.class, (name, args) -> switch (name) {
        case "getLocation" -> new Location(null, 1, 64, 1, 90, 0);
        case "getUniqueId" -> new UUID(1, 2);
        default -> null;
    });

    @BeforeEach
    void fakeServer() {
        AnimationPack pack = pack(animation("short", "once", 0.1, "arm", key("rotation", "linear", 0, 0, 0, 0)));
        // The handler hands out a fresh renderer or range manager proxy for each create call, and
        // null for anything else.
        INMSHandler nms = proxy(INMSHandler.class, (name, args) -> switch (name) {
            case "createRenderer" -> proxy(IRenderer.class, (call, a) -> null);
            case "createRangeManager" -> proxy(IRangeManager.class, (call, a) -> Set.of());
            default -> null;
        });
        AnimationManager animationManager = new AnimationManager() {
            @Override
            public Map<String, AnimationPack> getRegistry() {
                return Map.of("test:pack", pack);
            }
        };
        // The static api field is set before each test, so the model code reaches these three
        // managers through it.
        PlayerAnimator.api = new PlayerAnimator() {
            @Override
            public INMSHandler getNms() {
                return nms;
            }

            @Override
            public ModelManager getModelManager() {
                return modelManager;
            }

            @Override
            public AnimationManager getAnimationManager() {
                return animationManager;
            }
        };
    }

    @Test
    void unknownAnimationIsRefused() {
        PlayerModel model = new PlayerModel(base, "http://textures.minecraft.net/texture/abc", false);
        // test.pack.long asks the registered pack for an animation it lacks. test.other.short asks
        // for a pack that is not in the registry.
        assertThrows(UnknownAnimationException.class, () -> model.playAnimation("test.pack.long"));
        assertThrows(UnknownAnimationException.class, () -> model.playAnimation("test.other.short"));
        // Neither refused call may leave an entry for the base entity in the model manager.
        assertNull(modelManager.getPlayerModel(base));
    }

    /**
     * Callback for proxy. It receives the method name and arguments of each call that proxy does
     * not answer itself.
     */
    interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName();
            default -> answer.answer(method.getName(), args);
        });
    }
}
