/*
 * Handles the plugin's command for players and console. With no arguments a player gets the
 * favorite menu, and otherwise the first argument selects reload, open, play or wardrobe. Each
 * branch checks its permission node, validates argument count and lookups, then either sends a
 * configured message or calls into the plugin's loaders, menus and wardrobes. When a player
 * already shows a gesture model, menu opening first destroys the model and defers the open by five
 * ticks on the scheduler. Reload, the only branch open to non-players, reloads animation packs,
 * messages, gestures, menus and wardrobes off the main thread.
 */
package com.eldalin.magicgestures.commands;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.api.data.Wardrobe;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.cache.inventory.types.AllGesturesMenu;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Command implements CommandExecutor {
    /**
     * Taken from the plugin's static instance at construction, so that instance must be set before
     * this executor is created.
     */
    private final MagicGestures plugin;

    public Command(){
        this.plugin = MagicGestures.getInstance();
    }

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (args.length >= 1) {
                switch (args[0].toLowerCase()) {
                    // The reload permission is checked inside reload(), which stays silent when it
                    // is missing.
                    case "reload":
                        reload(sender);
                        return true;
                    case "open": {
                        if (!player.hasPermission("magicgestures.menu.open")) {
                            player.sendMessage(plugin.getMessage("no-permission"));
                            return true;
                        }
                        if (args.length < 2) {
                            player.sendMessage(plugin.getMessage("more-arguments"));
                            return true;
                        }
                        // The menu id comes straight from the second argument; an unknown id ends
                        // the command with the not-found message.
                        GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById(args[1]);
                        if (gestureMenu == null) {
                            player.sendMessage(plugin.getMessage("menu.not-found"));
                            return true;
                        }
                        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(player);
                        if (playerCustomModel != null) {
                            playerCustomModel.instantDestroy();
                            // open the menu a few ticks after the running gesture was removed
                            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                                // Player data is fetched again when the task runs rather than
                                // captured, and a null result cancels the open.
                                PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
                                if(playerData == null) return;
                                // Menus of type AllGesturesMenu are opened through
                                // openMenuFilterPlayerGestures instead of plain openMenu; the same
                                // split is repeated below for the immediate path.
                                if (gestureMenu instanceof AllGesturesMenu) {
                                    AllGesturesMenu gesturesMenu = (AllGesturesMenu) gestureMenu;
                                    gesturesMenu.openMenuFilterPlayerGestures(playerData);
                                    return;
                                }
                                gestureMenu.openMenu(playerData);
                            }, 5L);
                            return true;
                        }
                        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
                        if(gestureMenu instanceof AllGesturesMenu){
                            AllGesturesMenu gesturesMenu = (AllGesturesMenu) gestureMenu;
                            gesturesMenu.openMenuFilterPlayerGestures(playerData);
                            return true;
                        }
                        gestureMenu.openMenu(playerData);
                        return true;
                    }
                    case "play": {
                        if (!player.hasPermission("magicgestures.gesture.command")) {
                            player.sendMessage(plugin.getMessage("no-permission"));
                            return true;
                        }
                        if (args.length < 2) {
                            player.sendMessage(plugin.getMessage("more-arguments"));
                            return true;
                        }
                        // Airborne players may use play only while they already have an active
                        // gesture; jumping with none active gets the not-on-ground message.
                        if (!player.isOnGround() && !plugin.getPlayerDataLoader().hasPlayerGesture(player)) {
                            player.sendMessage(plugin.getMessage("gesture.not-on-ground"));
                            return true;
                        }
                        PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
                        Gesture gesture = plugin.getGesturesLoader().getGesture(args[1]);
                        if (gesture == null) {
                            player.sendMessage(plugin.getMessage("gesture.not-found"));
                            return true;
                        }
                        // With exactly three arguments, Citizens hooked and a third word of npc,
                        // the gesture is handed to Citizens for the player and nothing is started
                        // on the player; any other third word falls through to the normal path.
                        if (args.length == 3) {
                            if (plugin.getCitizens() != null) {
                                if (args[2].equalsIgnoreCase("npc")) {
                                    plugin.getCitizens().equipGesture(player, gesture);
                                    return true;
                                }
                            }
                        }
                        if(!gesture.hasPermission(player)){
                            player.sendMessage(plugin.getMessage("gesture.no-permission"));
                            return true;
                        }
                        // Starts the gesture through the player-data loader; the returned value is
                        // not used here.
                        plugin.getPlayerDataLoader().getOrAddPlayerGesture(playerData, gesture);
                        return true;
                    }
                    case "wardrobe": {
                        if (!player.hasPermission("magicgestures.wardrobe.setup")) {
                            player.sendMessage(plugin.getMessage("no-permission"));
                            return true;
                        }
                        if(args.length < 2){
                            player.sendMessage(plugin.getMessage("more-arguments"));
                            return true;
                        }
                        // The words leave and save are matched before any wardrobe lookup, so they
                        // need no wardrobe name and act on the player's wardrobe state or on the
                        // wardrobe store.
                        if(args[1].equalsIgnoreCase("leave")){
                            PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
                            playerData.leaveOutWardrobe();
                            return true;
                        }
                        if(args[1].equalsIgnoreCase("save")){
                            plugin.getWardrobeLoader().saveWardrobes();
                            player.sendMessage(plugin.getMessage("wardrobe.save"));
                            return true;
                        }
                        // A wardrobe name without an action does nothing and sends no message.
                        if(args.length < 3) return true;
                        Wardrobe wardrobe = plugin.getWardrobeLoader().getWardrobe(args[1]);
                        // For an unknown name only create is accepted; every other action reports
                        // not-found.
                        if(wardrobe == null){
                            if(args[2].equalsIgnoreCase("create")){
                                plugin.getWardrobeLoader().addWardrobe(args[1]);
                                player.sendMessage(plugin.getMessage("wardrobe.create"));
                                return true;
                            }
                            player.sendMessage(plugin.getMessage("wardrobe.not-found"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("create")){
                            player.sendMessage(plugin.getMessage("wardrobe.already-exist"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("delete")){
                            plugin.getWardrobeLoader().deleteWardrobe(args[1]);
                            player.sendMessage(plugin.getMessage("wardrobe.delete"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("player-position")){
                            // Each position action stores a clone of where the player stands now,
                            // including the direction they face.
                            wardrobe.setPlayerPosition(player.getLocation().clone());
                            player.sendMessage(plugin.getMessage("wardrobe.player-position"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("npc-position")){
                            wardrobe.setNpcPosition(player.getLocation().clone());
                            player.sendMessage(plugin.getMessage("wardrobe.npc-position"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("exit-position")){
                            wardrobe.setExitPosition(player.getLocation().clone());
                            player.sendMessage(plugin.getMessage("wardrobe.exit-position"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("toggle")){
                            wardrobe.toggleActive();
                            // The status text is read after toggling, so it shows the new state.
                            player.sendMessage(plugin.getMessage("wardrobe.toggle").replace("%status%", wardrobe.isActive() ? "Enabled" : "Disabled"));
                            return true;
                        }
                        if(args[2].equalsIgnoreCase("join")){
                            // An inactive wardrobe rejects join with the disabled message.
                            if(!wardrobe.isActive()){
                                player.sendMessage(plugin.getMessage("wardrobe.error-on-join.disabled"));
                                return true;
                            }
                            PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
                            playerData.joinInWardrobe(wardrobe);
                            return true;
                        }
                        // Unrecognised wardrobe actions are ignored silently.
                        return true;
                    }
                    default:
                        return true;
                }
            }

            // With no arguments, the menu with id favorite opens, with the same destroy-then-delay
            // handling as open when a gesture model is active, but with no permission check and no
            // AllGesturesMenu case.
            PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(player);
            if(playerCustomModel != null) {
                playerCustomModel.instantDestroy();
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
                    if(playerData == null) return;
                    GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("favorite");
                    gestureMenu.openMenu(playerData);
                }, 5L);
                return true;
            }

            PlayerData playerData = plugin.getPlayerDataLoader().getOrAddPlayerData(player);
            GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("favorite");
            gestureMenu.openMenu(playerData);
            return true;
        }
        // Non-players can only use reload; anything else is accepted without output.
        if (args.length >= 1){
            if (args[0].equalsIgnoreCase("reload")){
                reload(sender);
                return true;
            }
        }
        return true;
    }

    /**
     * Runs the reloads in a fixed order on an async scheduler task, each file object reloaded
     * before the loader named after it, and sends the reload message only after all have run;
     * without the reload permission nothing happens and no message is sent.
     */
    private void reload(CommandSender sender){
        if (!sender.hasPermission("magicgestures.reload")) return;
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getPlayerAnimator().getAnimationManager().importPacks();
            plugin.getMessages().reload();
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
            plugin.getFileMenu().reload();
            plugin.getMenuLoader().loadMenus();
            plugin.getFileWardrobe().reload();
            plugin.getWardrobeLoader().loadWardrobes();

            sender.sendMessage(plugin.getMessage("reload"));
        });
    }
}
