// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): plugin.yml read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try {
            map = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, main and version");
        }
        // Name characters are not checked here, unlike Bukkit, which throws for any outside
        // letters, digits, spaces, underscores, dots and dashes.
        name = map.get("name").toString().replace(' ', '_');
        // A main class inside the org.bukkit package is accepted here, unlike Bukkit, which
        // rejects it.
        main = map.get("main").toString();
        version = map.get("version").toString();
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        commands = sections(map.get("commands"));
        permissions = sections(map.get("permissions"));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName.replace(' ', '_');
        version = pluginVersion;
        main = mainClass;
        depend = new ArrayList<>();
        softDepend = new ArrayList<>();
        commands = new LinkedHashMap<>();
        permissions = new LinkedHashMap<>();
    }

    private static List<String> list(Object o) {
        List<String> out = new ArrayList<>();
        // A lone value becomes a one-element list here, unlike Bukkit, which rejects a depend or
        // softdepend entry that is not a list.
        if (o instanceof Iterable<?> it) {
            for (Object e : it) {
                out.add(String.valueOf(e));
            }
        } else if (o != null) {
            out.add(o.toString());
        }
        return out;
    }

    private static Map<String, Map<String, Object>> sections(Object o) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Map<String, Object> inner = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> v) {
                    for (Map.Entry<?, ?> f : v.entrySet()) {
                        inner.put(String.valueOf(f.getKey()), f.getValue());
                    }
                }
                out.put(String.valueOf(e.getKey()), inner);
            }
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** plugin.yml's permissions section as read (name to its keys, e.g. default, children). */
    public Map<String, Map<String, Object>> getPermissionsMap() {
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
