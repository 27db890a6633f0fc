// Stand-in for the Minecraft server internals (net.minecraft.sounds.SoundEffect): a sound.
package net.minecraft.sounds;

public class SoundEffect {
}
