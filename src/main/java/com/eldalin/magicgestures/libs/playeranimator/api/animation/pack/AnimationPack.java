package com.eldalin.magicgestures.libs.playeranimator.api.animation.pack;

import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.Animation;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One Blockbench file: the bones (groups of the "outliner", with their pivots and parents) and the
 * animations by name.
 * <p>
 * Poses are worked out in Minecraft's model space, which is Blockbench's space with x and y turned
 * around (y points down, the model faces -z): there a keyframe rotation (x, y, z) applies as
 * Rz * Ry * Rx, the order an armour stand applies its head pose in.
 */
public class AnimationPack {
    private final Map<String, Animation> animations = new LinkedHashMap<>();
    private final Map<String, Bone> bones = new HashMap<>();

    /**
     * Reads a .bbmodel file's JSON text.
     *
     * @throws IllegalArgumentException when the text is not JSON.
     */
    @SuppressWarnings("unchecked")
    public AnimationPack(String bbmodel) {
        Map<String, Object> json = (Map<String, Object>) new Gson().fromJson(bbmodel, Object.class);
        Map<String, Map<String, Object>> groups = new HashMap<>();
        for (Object group : (List<Object>) json.getOrDefault("groups", List.of())) {
            if (group instanceof Map) groups.put(String.valueOf(((Map<String, Object>) group).get("uuid")), (Map<String, Object>) group);
        }
        readBones((List<Object>) json.getOrDefault("outliner", List.of()), null, groups);
        for (Object animation : (List<Object>) json.getOrDefault("animations", List.of())) {
            Animation anim = new Animation((Map<String, Object>) animation);
            animations.put(anim.getName(), anim);
        }
    }

    /**
     * Outliner entries are groups (objects, whose data may live in the "groups" list by uuid) or
     * element uuids, which are not bones.
     */
    @SuppressWarnings("unchecked")
    private void readBones(List<Object> children, Bone parent, Map<String, Map<String, Object>> groups) {
        for (Object child : children) {
            Map<String, Object> node;
            if (child instanceof Map) {
                node = (Map<String, Object>) child;
            } else if (groups.containsKey(String.valueOf(child))) {
                node = Map.of("uuid", child);
            } else {
                continue;
            }
            Map<String, Object> data = groups.getOrDefault(String.valueOf(node.get("uuid")), node);
            Bone bone = new Bone(String.valueOf(data.get("name")), parent, vector(data.get("origin")), vector(data.get("rotation")));
            bones.put(bone.name, bone);
            readBones((List<Object>) node.getOrDefault("children", List.of()), bone, groups);
        }
    }

    private static double[] vector(Object list) {
        double[] vector = new double[3];
        if (!(list instanceof List<?> values)) return vector;
        for (int i = 0; i < 3 && i < values.size(); i++) {
            vector[i] = values.get(i) instanceof Number number ? number.doubleValue() : Double.parseDouble(String.valueOf(values.get(i)));
        }
        return vector;
    }

    /**
     * @return The animations by name.
     */
    public Map<String, Animation> getAnimations() {
        return animations;
    }

    /**
     * The pose of a bone at a time of an animation of this pack, through the bone's parents: a
     * child turns with its parent around the parent's pivot.
     *
     * @return The bone's pivot and rotation; an unknown bone stays at the origin unturned.
     */
    public BonePose getPose(String bone, Animation animation, double time) {
        Bone b = bones.get(bone);
        if (b == null) return new BonePose(new double[3], new double[3]);
        // The bone's pivot after its own move: M(origin) = M_parent(origin + offset).
        double[] pivot = add(b.origin, b.offset(animation, time));
        if (b.parent != null) pivot = b.parent.apply(animation, time, pivot);
        // Model space (pixels, y down, facing -z) to the entity's frame (blocks, y up, facing +z).
        double[] position = {pivot[0] / 16, -pivot[1] / 16, -pivot[2] / 16};
        return new BonePose(position, toEuler(b.transform(animation, time)));
    }

    private static double[] add(double[] a, double[] b) {
        return new double[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    /**
     * The x, y and z angles (radians) of a rotation matrix R = Rz * Ry * Rx.
     */
    static double[] toEuler(double[][] m) {
        double y = Math.asin(Math.max(-1, Math.min(1, -m[2][0])));
        if (Math.abs(m[2][0]) < 0.999999) {
            return new double[]{Math.atan2(m[2][1], m[2][2]), y, Math.atan2(m[1][0], m[0][0])};
        }
        return new double[]{Math.atan2(-m[1][2], m[1][1]), y, 0};
    }

    /**
     * Rz * Ry * Rx of angles in degrees.
     */
    static double[][] rotation(double[] degrees) {
        double sx = Math.sin(Math.toRadians(degrees[0])), cx = Math.cos(Math.toRadians(degrees[0]));
        double sy = Math.sin(Math.toRadians(degrees[1])), cy = Math.cos(Math.toRadians(degrees[1]));
        double sz = Math.sin(Math.toRadians(degrees[2])), cz = Math.cos(Math.toRadians(degrees[2]));
        return new double[][]{
                {cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx},
                {sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx},
                {-sy, cy * sx, cy * cx}
        };
    }

    static double[][] multiply(double[][] a, double[][] b) {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return r;
    }

    static double[] multiply(double[][] m, double[] v) {
        return new double[]{
                m[0][0] * v[0] + m[0][1] * v[1] + m[0][2] * v[2],
                m[1][0] * v[0] + m[1][1] * v[1] + m[1][2] * v[2],
                m[2][0] * v[0] + m[2][1] * v[1] + m[2][2] * v[2]
        };
    }

    /**
     * A group of the outliner, kept in model space: the pivot (origin) and the rest rotation.
     */
    private static class Bone {
        private final String name;
        private final Bone parent;
        private final double[] origin;
        private final double[] rest;

        Bone(String name, Bone parent, double[] origin, double[] rest) {
            this.name = name;
            this.parent = parent;
            // Blockbench's x and y turn around in model space.
            this.origin = new double[]{-origin[0], -origin[1], origin[2]};
            this.rest = rest;
        }

        /**
         * Blockbench adds keyframe angles to the rest angles, which in model space gives
         * (x - restX, y - restY, z + restZ).
         */
        double[][] localRotation(Animation animation, double time) {
            double[] key = animation.getRotation(name, time);
            return rotation(new double[]{key[0] - rest[0], key[1] - rest[1], key[2] + rest[2]});
        }

        /**
         * A position keyframe moves the bone by (x, y, z) pixels, y up: (x, -y, z) in model space.
         */
        double[] offset(Animation animation, double time) {
            double[] key = animation.getPosition(name, time);
            return new double[]{key[0], -key[1], key[2]};
        }

        /**
         * The bone's rotation in model space: the parent's rotation times its own.
         */
        double[][] transform(Animation animation, double time) {
            double[][] local = localRotation(animation, time);
            if (parent == null) return local;
            return multiply(parent.transform(animation, time), local);
        }

        /**
         * Moves a model-space point with this bone: M(p) = M_parent(R (p - origin) + origin + offset).
         */
        double[] apply(Animation animation, double time, double[] point) {
            double[] relative = {point[0] - origin[0], point[1] - origin[1], point[2] - origin[2]};
            double[] moved = add(add(multiply(localRotation(animation, time), relative), origin), offset(animation, time));
            if (parent == null) return moved;
            return parent.apply(animation, time, moved);
        }
    }
}
