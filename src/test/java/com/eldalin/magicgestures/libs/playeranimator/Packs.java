package com.eldalin.magicgestures.libs.playeranimator;

import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;

/**
 * Tiny Blockbench files for the tests.
 */
public final class Packs {

    private Packs() {
    }

    /**
     * A keyframe of the given channel, interpolation, time and x, y, z (numbers or strings).
     */
    public static String key(String channel, String interpolation, double time, Object x, Object y, Object z) {
        return "{\"channel\":\"" + channel + "\",\"data_points\":[{\"x\":" + value(x) + ",\"y\":" + value(y) + ",\"z\":" + value(z)
                + "}],\"time\":" + time + ",\"interpolation\":\"" + interpolation + "\"}";
    }

    private static String value(Object v) {
        return v instanceof String ? "\"" + v + "\"" : String.valueOf(v);
    }

    /**
     * An animation with one bone's keyframes.
     */
    public static String animation(String name, String loop, double length, String bone, String... keyframes) {
        return "{\"name\":\"" + name + "\",\"loop\":\"" + loop + "\",\"length\":" + length + ",\"animators\":{\"u-" + bone
                + "\":{\"name\":\"" + bone + "\",\"keyframes\":[" + String.join(",", keyframes) + "]}}}";
    }

    /**
     * A pack with an arm (pivot 5, 22, 0) holding a forearm (pivot 5, 18, 0), and the animations.
     */
    public static AnimationPack pack(String... animations) {
        return new AnimationPack("{\n\t\"meta\": {\"format_version\": \"4.5\", \"model_format\": \"free\"},\n\t\"elements\": [],\n"
                + "\t\"outliner\": [{\"name\": \"arm\", \"origin\": [5, 22, 0], \"uuid\": \"u-arm\", \"children\": [\n"
                + "\t\t{\"name\": \"forearm\", \"origin\": [5, 18, 0], \"uuid\": \"u-forearm\", \"children\": []}]}],\n"
                + "\t\"animations\": [" + String.join(",", animations) + "]\n}");
    }
}
