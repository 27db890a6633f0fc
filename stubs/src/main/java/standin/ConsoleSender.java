// Stand-in server plumbing: the console as a command sender (has every permission; messages print as `[console] text`).
package standin;

import org.bukkit.command.ConsoleCommandSender;

public final class ConsoleSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) {
        Console.print("[console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
