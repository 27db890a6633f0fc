// Stand-in for the Minecraft server internals (net.minecraft.nbt.GameProfileSerializer): writes a profile as NBT
// (Name, Id, Properties.<name>[i].Value/Signature).
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

public class GameProfileSerializer {

    public static NBTTagCompound serialize(NBTTagCompound tag, GameProfile profile) {
        if (profile.getName() != null) tag.setString("Name", profile.getName());
        // The id is written as its text here; the server writes it as an int array of the UUID's
        // four words.
        if (profile.getId() != null) tag.setString("Id", profile.getId().toString());
        if (!profile.getProperties().isEmpty()) {
            NBTTagCompound properties = new NBTTagCompound();
            for (String name : profile.getProperties().keySet()) {
                NBTTagList list = new NBTTagList();
                for (Property property : profile.getProperties().get(name)) {
                    NBTTagCompound entry = new NBTTagCompound();
                    entry.setString("Value", property.getValue());
                    if (property.getSignature() != null) entry.setString("Signature", property.getSignature());
                    list.add(entry);
                }
                properties.set(name, list);
            }
            tag.set("Properties", properties);
        }
        return tag;
    }
}
