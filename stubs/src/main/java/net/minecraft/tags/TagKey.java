// Stand-in for the Minecraft server internals (net.minecraft.tags.TagKey): a block tag.
package net.minecraft.tags;

public class TagKey {
}
