// Stand-in server plumbing (not a Bukkit type): console lines added by stand-in plug-ins, and the output every
// console line prints (stdout, and the list StandIn.run returns).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class Console {
    private static final Map<String, Consumer<String[]>> HANDLERS = new ConcurrentHashMap<>();
    private static List<String> capture;

    private Console() {
    }

    /** Adds a console line starting with word; the handler gets the whole line split on spaces, word included. */
    public static void register(String word, Consumer<String[]> handler) {
        HANDLERS.put(word.toLowerCase(java.util.Locale.ROOT), handler);
    }

    static Consumer<String[]> handler(String word) {
        return HANDLERS.get(word.toLowerCase(java.util.Locale.ROOT));
    }

    static void clearHandlers() {
        HANDLERS.clear();
    }

    /** Prints one output line (and records it for StandIn.run). */
    public static synchronized void print(String line) {
        System.out.println(line);
        if (capture != null) {
            capture.add(line);
        }
    }

    static synchronized void startCapture() {
        capture = new ArrayList<>();
    }

    static synchronized List<String> endCapture() {
        List<String> lines = capture == null ? new ArrayList<>() : capture;
        capture = null;
        return lines;
    }
}
