// Stand-in for the Minecraft server internals (net.minecraft.network.syncher.DataWatcher): an entity's synced values,
// one per index.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public class DataWatcher {
    private final Map<Integer, b<?>> values = new TreeMap<>();

    public DataWatcher(Entity entity) {
    }

    public synchronized <T> void b(DataWatcherObject<T> key, T value) {
        values.put(key.a(), new b<>(key.a(), value));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T a(DataWatcherObject<T> key) {
        b<?> item = values.get(key.a());
        return item == null ? null : (T) item.value;
    }

    /**
     * Every value set, by index.
     */
    public synchronized List<b<?>> c() {
        return new ArrayList<>(values.values());
    }

    /**
     * One value as sent to clients.
     */
    public static class b<T> {
        private final int index;
        private final T value;

        public b(int index, T value) {
            this.index = index;
            this.value = value;
        }

        @Override
        public String toString() {
            return index + "=" + value;
        }
    }
}
