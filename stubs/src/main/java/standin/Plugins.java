// Stand-in server plumbing: the PluginManager (plug-in loading, enabling, @EventHandler dispatch, permission defaults).
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps loaded plug-ins by name in load order, builds each from its plugin.yml, then orders, loads
 * and enables them, filling the shared command map and permission defaults on enable. Listeners
 * are stored as one reflective registration per handler method and called in registration order;
 * unlike Bukkit, EventPriority and ignoreCancelled are ignored. The plugin.yml load and loadbefore
 * keys and child permissions are ignored too.
 */
public final class Plugins implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    /** plugin.yml permission name to its default: true, false or op. */
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands;

    private record Registration(Listener listener, Plugin plugin, Method method, Class<?> type) {
    }

    public Plugins(Server server, Map<String, PluginCommand> commands) {
        this.server = server;
        this.commands = commands;
    }

    /** Loads the plug-in in a jar (plugin.yml at its root) with its own class loader. */
    public Plugin loadJar(File jar, File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(jar + " has no plugin.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        }
        return load(description, new JarLoader(jar), jar, pluginsFolder);
    }

    /** A plug-in jar's class loader: the stand-in's classes, then its own, then those of the other loaded plug-ins. */
    private final class JarLoader extends URLClassLoader {
        JarLoader(File jar) throws Exception {
            super(new URL[] {jar.toURI().toURL()}, Plugins.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException e) {
                for (Plugin other : plugins.values()) {
                    if (other.getClass().getClassLoader() instanceof JarLoader loader && loader != this) {
                        try {
                            return loader.own(name);
                        } catch (ClassNotFoundException notThere) {
                            // the next plug-in's
                        }
                    }
                }
                throw e;
            }
        }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    /** Loads the plug-in whose plugin.yml the class loader serves (a plug-in on the class path). */
    public Plugin loadClasspath(URL pluginYml, ClassLoader loader, File pluginsFolder) throws Exception {
        try (InputStream in = pluginYml.openStream()) {
            return load(new PluginDescriptionFile(in), loader, null, pluginsFolder);
        }
    }

    /** Loads a stand-in plug-in (a JavaPlugin inside the stand-in) by name and main class. */
    public Plugin loadStandIn(String name, String mainClass, File pluginsFolder) throws Exception {
        return load(new PluginDescriptionFile(name, "1.0", mainClass), Plugins.class.getClassLoader(), null, pluginsFolder);
    }

    private Plugin load(PluginDescriptionFile description, ClassLoader loader, File file, File pluginsFolder) throws Exception {
        // A duplicate name throws here and stops loading; Bukkit logs it and loads only one of the
        // two.
        if (plugins.containsKey(description.getName())) {
            throw new IllegalStateException("Ambiguous plugin name `" + description.getName() + "'");
        }
        Class<?> main = Class.forName(description.getMain(), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class,
                File.class, ClassLoader.class);
        init.setAccessible(true);
        init.invoke(plugin, server, description, new File(pluginsFolder, description.getName()), file, loader);
        plugins.put(description.getName(), plugin);
        return plugin;
    }

    /**
     * Orders the loaded plug-ins so each comes after the ones it depends or soft-depends on, calls onLoad on each in
     * that order, then enables each in that order.
     */
    public void loadAndEnableAll() {
        List<Plugin> order = new ArrayList<>();
        Set<String> visiting = new HashSet<>();
        for (Plugin plugin : plugins.values()) {
            order(plugin, order, visiting);
        }
        for (Plugin plugin : order) {
            plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
            try {
                plugin.onLoad();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, t.getMessage() + " initializing " + plugin.getDescription().getFullName()
                        + " (Is it up to date?)", t);
            }
        }
        for (Plugin plugin : order) {
            enablePlugin(plugin);
        }
    }

    /**
     * A missing depend is skipped rather than refusing the plug-in as Bukkit does, and a
     * dependency cycle is cut silently at the plug-in already being visited, where Bukkit reports
     * a circular dependency.
     */
    private void order(Plugin plugin, List<Plugin> order, Set<String> visiting) {
        if (order.contains(plugin) || !visiting.add(plugin.getName())) {
            return;
        }
        List<String> before = new ArrayList<>(plugin.getDescription().getDepend());
        before.addAll(plugin.getDescription().getSoftDepend());
        for (String other : before) {
            Plugin dependency = plugins.get(other);
            if (dependency != null) {
                order(dependency, order, visiting);
            }
        }
        order.add(plugin);
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        // Only usage and permission are read; Bukkit also reads description, aliases and
        // permission-message.
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> keys = e.getValue();
            if (keys.get("usage") != null) {
                command.setUsage(keys.get("usage").toString());
            }
            if (keys.get("permission") != null) {
                command.setPermission(keys.get("permission").toString());
            }
            String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
            commands.putIfAbsent(e.getKey().toLowerCase(Locale.ROOT), command);
            commands.put(prefix + e.getKey().toLowerCase(Locale.ROOT), command);
        }
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getPermissionsMap().entrySet()) {
            Object def = e.getValue().get("default");
            permissionDefaults.put(e.getKey().toLowerCase(Locale.ROOT), def == null ? "op" : def.toString().toLowerCase(Locale.ROOT));
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            setEnabled(plugin, true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", t);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            setEnabled(plugin, false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", t);
        }
        // Bukkit also unregisters the plug-in's services and plugin messaging channels; here only
        // its tasks and listener registrations are dropped.
        server.getScheduler().cancelTasks(plugin);
        registrations.removeIf(r -> r.plugin == plugin);
    }

    /** Disables every plug-in, last enabled first. */
    public void disableAll() {
        List<Plugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            disablePlugin(all.get(i));
        }
    }

    private static void setEnabled(Plugin plugin, boolean enabled) throws Throwable {
        Method set = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        set.setAccessible(true);
        try {
            set.invoke(plugin, enabled);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.replace(' ', '_'));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            if (!method.isAnnotationPresent(EventHandler.class) || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(listener, plugin, method, method.getParameterTypes()[0]));
        }
    }

    @Override
    public void callEvent(Event event) {
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from another thread.");
        }
        for (Registration r : registrations) {
            if (!r.type.isInstance(event) || !r.plugin.isEnabled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a player without the permission set gets it: plugin.yml's default (op if not declared). */
    public boolean defaultPermission(String permission, boolean op) {
        String def = permissionDefaults.getOrDefault(permission.toLowerCase(Locale.ROOT), "op");
        // Only true and false are told apart; every other default, Bukkit's notop included, acts
        // as op here.
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            default -> op;
        };
    }
}
