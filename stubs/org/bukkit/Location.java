// Stand-in for the Bukkit API (Paper server): a point in a world.
package org.bukkit;

public record Location(World getWorld, double x, double y, double z) {
    public double distanceSquared(Location other) {
        if (other.getWorld() != getWorld) {
            throw new IllegalArgumentException("Cannot measure distance between different worlds");
        }
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }
}
