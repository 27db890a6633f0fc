/*
 * Builds an in-memory table of gestures from every gesture configuration file, and tracks one
 * animated model per entity. loadGestures walks each file's gestures section and resolves each
 * gesture's display name and up to four equipment slots. It then checks the start, idle and end
 * animations against the player animator registry, and only then registers the gesture through
 * addGesture. The entity models live in a separate map keyed by entity UUID, and the
 * getOrAddEntityGesture overloads create them or switch their gesture. Both maps are handed out
 * directly, so callers share and can change the live state.
 */
package com.eldalin.magicgestures.cache;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.EntityCustomModel;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.GestureEquip;
import com.eldalin.magicgestures.files.FileCreator;
import com.eldalin.magicgestures.files.FileGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;
import com.eldalin.magicgestures.providers.PlaceholderAPI;
import com.cryptomorin.xseries.XMaterial;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GesturesLoader {
    private final MagicGestures plugin;
    /**
     * Keyed by gesture key. A LinkedHashMap keeps entries in the order addGesture inserted them,
     * so iterating getGestures follows load order.
     */
    private final Map<String, Gesture> gestures;
    /**
     * One model per entity, keyed by the entity's UUID. An entry stays until removeEntityGesture
     * drops it or a caller changes the map returned by getEntityCustomModels.
     */
    private final Map<UUID, EntityCustomModel> entityCustomModels;

    /**
     * Loads gestures straight away, so the plugin instance and its gesture files must already be
     * available. The player animator must also be ready whenever a configured gesture names an
     * animation.
     */
    public GesturesLoader(){
        this.plugin = MagicGestures.getInstance();
        this.gestures = new LinkedHashMap<>();
        this.entityCustomModels = new HashMap<>();
        loadGestures();
    }

    /**
     * Clears the table first, so a reload drops gestures whose keys no longer appear in any file.
     * The entity model map is not touched, and existing models keep their old Gesture objects.
     */
    public void loadGestures(){
        gestures.clear();
        FileGestures fileGestures = plugin.getFileGestures();
        Iterator<FileCreator> iterator = fileGestures.getFiles().values().iterator();
        // Counts only the keys that passed every check and reached addGesture. Keys abandoned by a
        // continue are not counted.
        int i = 0;
        while (iterator.hasNext()){
            FileCreator fileGesture = iterator.next();
            // getKeys(false) returns only the direct children of the gestures section, so each key
            // is one gesture id. Its settings are read by building paths such as
            // gestures.<key>.display_name.
            for(String key : fileGesture.getConfigurationSection("gestures").getKeys(false)){
                String display_name = fileGesture.getString("gestures." + key + ".display_name");
                String permission = fileGesture.getString("gestures." + key + ".permission");
                String font = fileGesture.getString("gestures." + key + ".font");
                // Under the Bukkit configuration defaults, a missing can-move reads as false and a
                // missing move-speed reads as 0.0.
                boolean canMove = fileGesture.getBoolean("gestures." + key + ".can-move");
                double moveSpeed = fileGesture.getDouble("gestures." + key + ".move-speed");
                String animationStart = fileGesture.getString("gestures." + key + ".animations.start");
                // Created for every gesture, even one without an equipment section. Slots that are
                // not configured stay as the new GestureEquip leaves them.
                GestureEquip gestureEquip = new GestureEquip();
                PlaceholderAPI placeholderAPI = plugin.getPlaceholderAPI();
                // Placeholders are resolved once, here, with no player, so the stored display name
                // is fixed at load time. Without the PlaceholderAPI provider the raw text is kept.
                if(placeholderAPI != null){
                    if(placeholderAPI.containsPlaceholders(display_name)){
                        display_name = plugin.getPlaceholderAPI().setPlaceholders(null, display_name);
                    }
                }
                // The head, left, right and balloon slots all read the same value format. An
                // itemsadder: or oraxen: prefix asks that plugin for a custom item by the rest of
                // the value, and any other value is parsed as a vanilla material.
                if(fileGesture.contains("gestures." + key + ".equipment")){
                    if(fileGesture.contains("gestures." + key + ".equipment.head")){
                        String itemHead = fileGesture.getString("gestures." + key + ".equipment.head");
                        ItemStack customItem;
                        // replace removes every occurrence of the prefix, not only the leading
                        // one, so the lookup id is the value with all of them stripped out.
                        if(itemHead.startsWith("itemsadder:")){
                            itemHead = itemHead.replace("itemsadder:", "");
                            if(plugin.getItemsAdder() == null){
                                plugin.getLogger().warning("The ItemsAdder plugin is not installed... Skip item gesture '" + key + "'.");
                                // This continue belongs to the loop over gesture keys, so a
                                // missing provider drops the whole gesture, not just this slot.
                                // The gesture is then not registered or counted.
                                continue;
                            }
                            customItem = plugin.getItemsAdder().getCustomItemStack(itemHead);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemHead +" item from ItemsAdder does not exist in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setHead(customItem);
                        } else if(itemHead.startsWith("oraxen:")){
                            itemHead = itemHead.replace("oraxen:", "");
                            if(plugin.getOraxen() == null){
                                plugin.getLogger().warning("The Oraxen plugin is not installed... Skip item in equipment gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getOraxen().getCustomItemStack(itemHead);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemHead +" item from Oraxen does not exist... Skip item in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setHead(customItem);
                        } else {
                            // The vanilla: prefix is optional. The rest is split on ':' into a
                            // material name, custom model data and a glow flag. For example,
                            // vanilla:diamond_sword:1001:true becomes DIAMOND_SWORD with model
                            // data 1001 and a level-1 DURABILITY enchant, while plain stone gives
                            // an unmodified STONE item.
                            itemHead = itemHead.replace("vanilla:", "");
                            String[] options = itemHead.split(":");

                            // NumberFormatException is a subclass of IllegalArgumentException.
                            // Both an unknown material name and a non-numeric model data therefore
                            // land in the catch, leaving the slot unset with a warning while the
                            // gesture still loads.
                            try {
                                ItemStack item = XMaterial.valueOf(options[0].toUpperCase()).parseItem();
                                ItemMeta itemMeta = item.getItemMeta();
                                // The flag in the third field is read only when model data is also
                                // given, so the enchant cannot be asked for without a model data
                                // number. Boolean.parseBoolean treats anything but "true" (in any
                                // case) as false.
                                if(options.length >= 2){
                                    itemMeta.setCustomModelData(Integer.parseInt(options[1]));
                                    if(options.length >= 3){
                                        if(Boolean.parseBoolean(options[2])){
                                            // The final true lets addEnchant ignore the
                                            // enchantment's level restriction.
                                            itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
                                        }
                                    }
                                }
                                // getItemMeta hands back a copy, so the model data and enchant
                                // reach the item only once the meta is set back.
                                item.setItemMeta(itemMeta);
                                gestureEquip.setHead(item);
                            } catch (IllegalArgumentException exception){
                                plugin.getLogger().warning("The " + itemHead + " item is not a valid vanilla item... Skip item in equipment gesture '" + key + "'.");
                            }
                        }
                    }
                    // Resolved exactly like the head slot, including the continue that drops the
                    // whole gesture, and stored as the left hand.
                    if(fileGesture.contains("gestures." + key + ".equipment.left")){
                        String itemLeft = fileGesture.getString("gestures." + key + ".equipment.left");
                        ItemStack customItem;
                        if(itemLeft.startsWith("itemsadder:")){
                            itemLeft = itemLeft.replace("itemsadder:", "");
                            if(plugin.getItemsAdder() == null){
                                plugin.getLogger().warning("The ItemsAdder plugin is not installed... Skip item gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getItemsAdder().getCustomItemStack(itemLeft);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemLeft +" item from ItemsAdder does not exist in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setLeftHand(customItem);
                        } else if(itemLeft.startsWith("oraxen:")){
                            itemLeft = itemLeft.replace("oraxen:", "");
                            if(plugin.getOraxen() == null){
                                plugin.getLogger().warning("The Oraxen plugin is not installed... Skip item in equipment gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getOraxen().getCustomItemStack(itemLeft);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemLeft +" item from Oraxen does not exist... Skip item in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setLeftHand(customItem);
                        } else {
                            itemLeft = itemLeft.replace("vanilla:", "");
                            String[] options = itemLeft.split(":");
                            try {
                                ItemStack item = XMaterial.valueOf(options[0].toUpperCase()).parseItem();
                                ItemMeta itemMeta = item.getItemMeta();
                                if(options.length >= 2){
                                    itemMeta.setCustomModelData(Integer.parseInt(options[1]));
                                    if(options.length >= 3){
                                        if(Boolean.parseBoolean(options[2])){
                                            itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
                                        }
                                    }
                                }
                                item.setItemMeta(itemMeta);
                                gestureEquip.setLeftHand(item);
                            } catch (IllegalArgumentException exception){
                                plugin.getLogger().warning("The " + itemLeft + " item is not a valid vanilla item... Skip item in equipment gesture '" + key + "'.");
                            }
                        }
                    }
                    // Same resolution as the head slot, stored as the right hand.
                    if(fileGesture.contains("gestures." + key + ".equipment.right")){
                        String itemRight = fileGesture.getString("gestures." + key + ".equipment.right");
                        ItemStack customItem;
                        if(itemRight.startsWith("itemsadder:")){
                            itemRight = itemRight.replace("itemsadder:", "");
                            if(plugin.getItemsAdder() == null){
                                plugin.getLogger().warning("The ItemsAdder plugin is not installed... Skip item gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getItemsAdder().getCustomItemStack(itemRight);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemRight +" item from ItemsAdder does not exist in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setRightHand(customItem);
                        } else if(itemRight.startsWith("oraxen:")){
                            itemRight = itemRight.replace("oraxen:", "");
                            if(plugin.getOraxen() == null){
                                plugin.getLogger().warning("The Oraxen plugin is not installed... Skip item in equipment gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getOraxen().getCustomItemStack(itemRight);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemRight +" item from Oraxen does not exist... Skip item in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setRightHand(customItem);
                        } else {
                            itemRight = itemRight.replace("vanilla:", "");
                            String[] options = itemRight.split(":");

                            try {
                                ItemStack item = XMaterial.valueOf(options[0].toUpperCase()).parseItem();
                                ItemMeta itemMeta = item.getItemMeta();
                                if(options.length >= 2){
                                    itemMeta.setCustomModelData(Integer.parseInt(options[1]));
                                    if(options.length >= 3){
                                        if(Boolean.parseBoolean(options[2])){
                                            itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
                                        }
                                    }
                                }
                                item.setItemMeta(itemMeta);
                                gestureEquip.setRightHand(item);
                            } catch (IllegalArgumentException exception){
                                plugin.getLogger().warning("The " + itemRight + " item is not a valid vanilla item... Skip item in equipment gesture '" + key + "'.");
                            }
                        }
                    }
                    // Same resolution as the head slot, stored as the balloon.
                    if(fileGesture.contains("gestures." + key + ".equipment.balloon")){
                        String itemBalloon = fileGesture.getString("gestures." + key + ".equipment.balloon");
                        ItemStack customItem;
                        if(itemBalloon.startsWith("itemsadder:")){
                            itemBalloon = itemBalloon.replace("itemsadder:", "");
                            if(plugin.getItemsAdder() == null){
                                plugin.getLogger().warning("The ItemsAdder plugin is not installed... Skip item gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getItemsAdder().getCustomItemStack(itemBalloon);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemBalloon +" item from ItemsAdder does not exist in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setBalloon(customItem);
                        } else if(itemBalloon.startsWith("oraxen:")){
                            itemBalloon = itemBalloon.replace("oraxen:", "");
                            if(plugin.getOraxen() == null){
                                plugin.getLogger().warning("The Oraxen plugin is not installed... Skip item in equipment gesture '" + key + "'.");
                                continue;
                            }
                            customItem = plugin.getOraxen().getCustomItemStack(itemBalloon);
                            if(customItem == null){
                                plugin.getLogger().severe("The " + itemBalloon +" item from Oraxen does not exist... Skip item in equipment gesture '" + key + "'.");
                            }
                            gestureEquip.setBalloon(customItem);
                        } else {
                            itemBalloon = itemBalloon.replace("vanilla:", "");
                            String[] options = itemBalloon.split(":");
                            try {
                                ItemStack item = XMaterial.valueOf(options[0].toUpperCase()).parseItem();
                                ItemMeta itemMeta = item.getItemMeta();
                                if(options.length >= 2){
                                    itemMeta.setCustomModelData(Integer.parseInt(options[1]));
                                    if(options.length >= 3){
                                        if(Boolean.parseBoolean(options[2])){
                                            itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
                                        }
                                    }
                                }
                                item.setItemMeta(itemMeta);
                                gestureEquip.setBalloon(item);
                            } catch (IllegalArgumentException exception){
                                plugin.getLogger().warning("The " + itemBalloon + " item is not a valid vanilla item... Skip item in equipment gesture '" + key + "'.");
                            }
                        }
                    }
                }
                if(animationStart != null){
                    // Animation values use "namespace.name[.rest]" and the registry key is
                    // "namespace:name". For example, "pack.wave.loop" is looked up as "pack:wave".
                    // A value without a dot is reported as missing too.
                    String[] keys = animationStart.split("\\.", 3);
                    if(keys.length < 2 || !plugin.getPlayerAnimator().getAnimationManager().getRegistry().containsKey(keys[0] + ":" + keys[1])){
                        plugin.getLogger().warning("The gesture('" + key + "') has an start animation that does not exist in your registered animations.");
                        // Any equipment already built for this gesture is discarded along with it.
                        continue;
                    }
                }
                // The idle and end animations are checked after start in the same way. The first
                // one that fails skips the gesture with a single warning, and any animation left
                // out of the file is passed on as null.
                String animationIdle = fileGesture.getString("gestures." + key + ".animations.idle");
                if(animationIdle != null){
                    String[] keys = animationIdle.split("\\.", 3);
                    if(keys.length < 2 || !plugin.getPlayerAnimator().getAnimationManager().getRegistry().containsKey(keys[0] + ":" + keys[1])){
                        plugin.getLogger().warning("The gesture('" + key + "') has an idle animation that does not exist in your registered animations.");
                        continue;
                    }
                }
                String animationEnd = fileGesture.getString("gestures." + key + ".animations.end");
                if(animationEnd != null){
                    String[] keys = animationEnd.split("\\.", 3);
                    if(keys.length < 2 || !plugin.getPlayerAnimator().getAnimationManager().getRegistry().containsKey(keys[0] + ":" + keys[1])){
                        plugin.getLogger().warning("The gesture('" + key + "') has an end animation that does not exist in your registered animations.");
                        continue;
                    }
                }
                // Reached only when every configured animation exists in the registry and no
                // equipment provider was missing.
                addGesture(key, permission, display_name, font, animationStart, animationIdle, animationEnd, canMove, moveSpeed, gestureEquip);
                i++;
            }
        }
        // Logged once after all files, with the total across them.
        plugin.getLogger().info(i + " gestures were recorded on the server");
    }

    /**
     * Returns null for an id that was never registered or has been cleared.
     */
    public Gesture getGesture(String id){
        if(!gestures.containsKey(id)) return null;
        return gestures.get(id);
    }

    /**
     * The first registration of an id wins. A later call with the same id, for example the same
     * key in a second file, is ignored rather than replacing the earlier gesture.
     */
    public void addGesture(String id, String permission, String display_name, String font, String animationStart,
                           String animationIdle, String animationEnd, boolean canMove, double moveSpeed, GestureEquip gestureEquip){
        if(gestures.containsKey(id)){
            return;
        }
        gestures.put(id, new Gesture(id, permission, display_name, font, animationStart, animationIdle, animationEnd, canMove, moveSpeed, gestureEquip));
    }

    /**
     * Empties only the gesture table; tracked entity models keep the Gesture objects they already
     * hold.
     */
    public void clearGestures(){
        gestures.clear();
    }

    /**
     * Returns the live map, so changes made by callers affect getGesture and addGesture here.
     */
    public Map<String, Gesture> getGestures() {
        return gestures;
    }
    /**
     * Only drops the map entry and calls nothing on the model. The next getOrAddEntityGesture for
     * this entity builds and plays a new model.
     */
    public void removeEntityGesture(Entity base){
        entityCustomModels.remove(base.getUniqueId());
    }

    public boolean hasEntityGesture(Entity base){
        return entityCustomModels.containsKey(base.getUniqueId());
    }

    /**
     * The first call for an entity builds a model, starts it and stores it. Later calls reuse that
     * model and switch it to the new gesture instead of starting a second one. base is cast to
     * Player, so this overload needs a player entity and throws ClassCastException for any other.
     */
    public EntityCustomModel getOrAddEntityGesture(Entity base, Gesture gesture){
        if(!entityCustomModels.containsKey(base.getUniqueId())) {
            EntityCustomModel entityCustomModel = new EntityCustomModel(base, (Player) base, gesture);
            // playAnimation runs before the entry is stored, so if it throws, no model is kept for
            // the entity.
            entityCustomModel.playAnimation();
            entityCustomModels.put(base.getUniqueId(), entityCustomModel);
            return entityCustomModel;
        }
        EntityCustomModel entityCustomModel = entityCustomModels.get(base.getUniqueId());
        // An existing model keeps the player or texture it was first built with; only its gesture
        // changes.
        entityCustomModel.changeGestureAnimation(gesture);
        return entityCustomModel;
    }

    /**
     * Same create-or-switch flow as above, but the player is passed separately from base instead
     * of being cast from it.
     */
    public EntityCustomModel getOrAddEntityGesture(Entity base, Player player, Gesture gesture){
        if(!entityCustomModels.containsKey(base.getUniqueId())) {
            EntityCustomModel entityCustomModel = new EntityCustomModel(base, player, gesture);
            entityCustomModel.playAnimation();
            entityCustomModels.put(base.getUniqueId(), entityCustomModel);
            return entityCustomModel;
        }
        EntityCustomModel entityCustomModel = entityCustomModels.get(base.getUniqueId());
        entityCustomModel.changeGestureAnimation(gesture);
        return entityCustomModel;
    }

    /**
     * Same flow, building a new model from a texture wrapper instead of a player. The wrapper is
     * ignored when the entity already has a model.
     */
    public EntityCustomModel getOrAddEntityGesture(Entity base, TextureWrapper textureWrapper, Gesture gesture){
        if(!entityCustomModels.containsKey(base.getUniqueId())) {
            EntityCustomModel entityCustomModel = new EntityCustomModel(base, textureWrapper, gesture);
            entityCustomModel.playAnimation();
            entityCustomModels.put(base.getUniqueId(), entityCustomModel);
            return entityCustomModel;
        }
        EntityCustomModel entityCustomModel = entityCustomModels.get(base.getUniqueId());
        entityCustomModel.changeGestureAnimation(gesture);
        return entityCustomModel;
    }

    /**
     * Returns the live map, so callers that add or remove entries change which entities are
     * tracked here.
     */
    public Map<UUID, EntityCustomModel> getEntityCustomModels() {
        return entityCustomModels;
    }
}
