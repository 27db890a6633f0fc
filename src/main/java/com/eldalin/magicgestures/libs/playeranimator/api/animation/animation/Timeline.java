package com.eldalin.magicgestures.libs.playeranimator.api.animation.animation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The keyframes of one channel (rotation or position) of one bone, sorted by time.
 */
public class Timeline {
    private final List<Keyframe> keyframes = new ArrayList<>();

    void add(Keyframe keyframe) {
        keyframes.add(keyframe);
        keyframes.sort(Comparator.comparingDouble(Keyframe::time));
    }

    /**
     * The value at the given time, as Blockbench plays it: before the first and after the last
     * keyframe the value holds; between two keyframes a "step" keyframe keeps its value,
     * "catmullrom" on either side bends through the neighbours, anything else is linear.
     */
    public double[] valueAt(double time) {
        if (keyframes.isEmpty()) return new double[3];
        int after = 0;
        while (after < keyframes.size() && keyframes.get(after).time() <= time) after++;
        if (after == 0) return keyframes.get(0).value().clone();
        if (after == keyframes.size()) return keyframes.get(after - 1).value().clone();
        Keyframe k1 = keyframes.get(after - 1);
        Keyframe k2 = keyframes.get(after);
        double alpha = (time - k1.time()) / (k2.time() - k1.time());
        double[] result = new double[3];
        if (k1.interpolation().equals("step")) return k1.value().clone();
        if (k1.interpolation().equals("catmullrom") || k2.interpolation().equals("catmullrom")) {
            double[] p0 = keyframes.get(Math.max(after - 2, 0)).value();
            double[] p3 = keyframes.get(Math.min(after + 1, keyframes.size() - 1)).value();
            for (int i = 0; i < 3; i++) {
                result[i] = catmullRom(p0[i], k1.value()[i], k2.value()[i], p3[i], alpha);
            }
            return result;
        }
        for (int i = 0; i < 3; i++) {
            result[i] = k1.value()[i] + (k2.value()[i] - k1.value()[i]) * alpha;
        }
        return result;
    }

    private static double catmullRom(double p0, double p1, double p2, double p3, double t) {
        return 0.5 * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
    }

    /**
     * @param value x, y and z as Blockbench stores them (degrees for rotation, pixels for position).
     */
    record Keyframe(double time, double[] value, String interpolation) {
    }
}
