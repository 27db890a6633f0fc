package com.eldalin.magicgestures.libs.playeranimator.api.animation.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One animation of a Blockbench file: its loop mode, its length in seconds and, per bone name,
 * the rotation and position keyframes.
 */
public class Animation {
    private final String name;
    private final LoopMode loopMode;
    private final double length;
    private final Map<String, Timeline> rotations = new HashMap<>();
    private final Map<String, Timeline> positions = new HashMap<>();

    /**
     * Reads one entry of a Blockbench file's "animations" list:
     * {@code {name, loop, length, animators: {uuid: {name, keyframes: [{channel, data_points: [{x,y,z}], time, interpolation}]}}}}.
     * Keyframe values may be numbers or numeric strings; other channels (scale) are left out.
     */
    @SuppressWarnings("unchecked")
    public Animation(Map<String, Object> json) {
        this.name = String.valueOf(json.get("name"));
        this.loopMode = LoopMode.fromBlockbench(json.get("loop"));
        this.length = number(json.get("length"));
        Object animators = json.get("animators");
        if (!(animators instanceof Map)) return;
        for (Object value : ((Map<String, Object>) animators).values()) {
            Map<String, Object> animator = (Map<String, Object>) value;
            String bone = String.valueOf(animator.get("name"));
            for (Object k : (List<Object>) animator.getOrDefault("keyframes", List.of())) {
                Map<String, Object> keyframe = (Map<String, Object>) k;
                Map<String, Timeline> channel;
                if ("rotation".equals(keyframe.get("channel"))) {
                    channel = rotations;
                } else if ("position".equals(keyframe.get("channel"))) {
                    channel = positions;
                } else {
                    continue;
                }
                Map<String, Object> point = ((List<Map<String, Object>>) keyframe.get("data_points")).get(0);
                double[] vector = {number(point.get("x")), number(point.get("y")), number(point.get("z"))};
                Object interpolation = keyframe.getOrDefault("interpolation", "linear");
                channel.computeIfAbsent(bone, b -> new Timeline())
                        .add(new Timeline.Keyframe(number(keyframe.get("time")), vector, String.valueOf(interpolation)));
            }
        }
    }

    private static double number(Object value) {
        if (value instanceof Number number) return number.doubleValue();
        if (value == null) return 0;
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public LoopMode getLoopMode() {
        return loopMode;
    }

    /**
     * @return The length in seconds.
     */
    public double getLength() {
        return length;
    }

    /**
     * @return The bone's rotation keyframe value (degrees) at the given time, zero when it has none.
     */
    public double[] getRotation(String bone, double time) {
        Timeline timeline = rotations.get(bone);
        return timeline == null ? new double[3] : timeline.valueAt(time);
    }

    /**
     * @return The bone's position keyframe value (pixels) at the given time, zero when it has none.
     */
    public double[] getPosition(String bone, double time) {
        Timeline timeline = positions.get(bone);
        return timeline == null ? new double[3] : timeline.valueAt(time);
    }
}
