// Stand-in for the Minecraft server internals (net.minecraft.world.damagesource.DamageSource): a cause of damage.
package net.minecraft.world.damagesource;

public class DamageSource {
}
