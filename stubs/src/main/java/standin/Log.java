// Stand-in server plumbing (not a Bukkit type): java.util.logging loggers that print `[LEVEL] [Plugin] message`.
package standin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Gives each named logger, once, a handler that prints the level, prefix and formatted message
 * through Console.print, appending any exception and sending its stack trace to standard error;
 * parent handlers are off, so lines print once.
 */
public final class Log {
    private static final Formatter FORMAT = new SimpleFormatter();

    private Log() {
    }

    /** The server's own logger: `[LEVEL] message`. */
    public static Logger server() {
        return create("Minecraft", "");
    }

    /** A plug-in's logger: `[LEVEL] [Name] message`. */
    public static Logger plugin(String name) {
        return create("standin.plugin." + name, "[" + name + "] ");
    }

    private static synchronized Logger create(String loggerName, String prefix) {
        Logger logger = Logger.getLogger(loggerName);
        if (logger.getHandlers().length == 0) {
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    if (!isLoggable(record)) {
                        return;
                    }
                    String line = "[" + record.getLevel().getName() + "] " + prefix + FORMAT.formatMessage(record);
                    if (record.getThrown() != null) {
                        line += " (" + record.getThrown() + ")";
                        StringWriter trace = new StringWriter();
                        record.getThrown().printStackTrace(new PrintWriter(trace));
                        System.err.print(trace);
                    }
                    Console.print(line);
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        }
        return logger;
    }
}
