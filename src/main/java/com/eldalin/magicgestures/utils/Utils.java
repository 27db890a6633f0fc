package com.eldalin.magicgestures.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Locations are stored as "world;x;y;z;yaw;pitch", e.g. "world;10.5;64.0;-3.25;90.0;0.0".
 */
public class Utils {

    /**
     * Returns null for null, a string that is not six parts with numbers, or a world the server
     * does not have.
     */
    public static Location convertStringToLocation(String text) {
        if(text == null) return null;
        String[] parts = text.split(";");
        if(parts.length != 6) return null;
        World world = Bukkit.getWorld(parts[0]);
        if(world == null) return null;
        try {
            return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                    Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * With block true, x, y and z are rounded down to the block the location is in; yaw and pitch
     * are kept either way. Every caller passes false.
     */
    public static String convertLocationToString(Location location, boolean block) {
        double x = block ? Math.floor(location.getX()) : location.getX();
        double y = block ? Math.floor(location.getY()) : location.getY();
        double z = block ? Math.floor(location.getZ()) : location.getZ();
        return location.getWorld().getName() + ";" + x + ";" + y + ";" + z + ";" + location.getYaw() + ";" + location.getPitch();
    }
}
