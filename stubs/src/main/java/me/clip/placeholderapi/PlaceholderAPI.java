// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPI): resolves %identifier_params%
// through the registered expansions; only the members the plug-in calls.
package me.clip.placeholderapi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        if(text == null || papi == null) return text;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while(matcher.find()) {
            PlaceholderExpansion expansion = papi.expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            // unknown placeholders stay as typed
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static List<String> setPlaceholders(Player player, List<String> text) {
        if(text == null) return null;
        List<String> result = new ArrayList<>();
        for(String line : text) {
            result.add(setPlaceholders(player, line));
        }
        return result;
    }

    public static boolean containsPlaceholders(String text) {
        return text != null && PLACEHOLDER.matcher(text).find();
    }
}
