// Stand-in server plumbing: the BukkitScheduler. Sync tasks run on the main thread when ticks run (console `tick`);
// async tasks run on worker threads. Delays and periods count ticks.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs sync tasks only when tick is called on the main thread, not on a timer, and async tasks on
 * daemon worker threads; pending holds both kinds by due tick, then by id. live holds tasks until
 * they are cancelled or, for one-shot tasks, until they start. runUntilQuiet waits at most 60 s
 * per round for workers, then ticks until no one-shot task is due on the next tick, stopping after
 * 10000 ticks.
 */
public final class Scheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger threads = new AtomicInteger(0);
    private final PriorityQueue<Task> pending = new PriorityQueue<>(
            Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private final java.util.Map<Integer, Task> live = new java.util.concurrent.ConcurrentHashMap<>();
    private long currentTick;
    private int asyncRunning;

    final class Task implements BukkitTask {
        final int id = ids.getAndIncrement();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        void execute() {
            if (period <= 0) {
                live.remove(id);
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", t);
            }
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, sync, period == 0 ? 1 : period);
        live.put(task.id, task);
        synchronized (this) {
            // An async task with no delay starts at once here, without waiting for a tick; in
            // Bukkit it is queued and handed to a worker on the next scheduler heartbeat.
            if (!sync && delay <= 0) {
                startAsync(task);
            } else {
                task.nextRun = currentTick + Math.max(1, delay);
                pending.add(task);
            }
        }
        return task;
    }

    private synchronized void startAsync(Task task) {
        asyncRunning++;
        asyncPool.execute(() -> {
            try {
                task.execute();
            } finally {
                synchronized (Scheduler.this) {
                    asyncRunning--;
                    if (task.period > 0 && !task.cancelled) {
                        task.nextRun = currentTick + task.period;
                        pending.add(task);
                    }
                    Scheduler.this.notifyAll();
                }
            }
        });
    }

    /** One server tick on the main thread: runs the sync tasks that are due and starts the async ones. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            while (!pending.isEmpty() && pending.peek().nextRun <= currentTick) {
                due.add(pending.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (!task.sync) {
                startAsync(task);
                continue;
            }
            task.execute();
            if (task.period > 0 && !task.cancelled) {
                synchronized (this) {
                    task.nextRun = currentTick + task.period;
                    pending.add(task);
                }
            }
        }
    }

    /**
     * Waits until no async task runs, then runs ticks while one-shot sync tasks are due on the next tick (the ones
     * async tasks queued with runTask), repeating until the server is quiet. Repeating tasks do not keep it busy.
     */
    public void runUntilQuiet() {
        for (int round = 0; round < 10000; round++) {
            synchronized (this) {
                long deadline = System.currentTimeMillis() + 60_000;
                while (asyncRunning > 0) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        Bukkit.getLogger().warning("Async tasks still running after 60 s; going on");
                        break;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                boolean busy = false;
                for (Task t : pending) {
                    if (t.period <= 0 && !t.cancelled && t.nextRun <= currentTick + 1) {
                        busy = true;
                        break;
                    }
                }
                if (!busy) {
                    return;
                }
            }
            tick();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    public synchronized void cancelTask(int taskId) {
        Task task = live.remove(taskId);
        if (task != null) {
            task.cancelled = true;
            pending.remove(task);
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(live.values())) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }

    /** Stops the worker threads, waiting a little for running async tasks. */
    public void shutdown() {
        asyncPool.shutdown();
        try {
            asyncPool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
