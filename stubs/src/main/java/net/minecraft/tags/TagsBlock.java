// Stand-in for the Minecraft server internals (net.minecraft.tags.TagsBlock): the block tag the revisions' EntityMount
// checks, under each revision's field name.
package net.minecraft.tags;

public class TagsBlock {
    private static final TagKey INSIDE_STEP_SOUND_BLOCKS = new TagKey();

    public static final TagKey aX = INSIDE_STEP_SOUND_BLOCKS;
    public static final TagKey aY = INSIDE_STEP_SOUND_BLOCKS;
    public static final TagKey aY_2 = INSIDE_STEP_SOUND_BLOCKS;
    public static final TagKey be = INSIDE_STEP_SOUND_BLOCKS;
    public static final TagKey bi = INSIDE_STEP_SOUND_BLOCKS;
    public static final TagKey bk = INSIDE_STEP_SOUND_BLOCKS;
}
