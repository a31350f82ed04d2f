// Stand-in server/console for this project's tests and console: a scheduler driven by the console's ticks.
// runTask runs on the next tick, runTaskLater(n) n ticks later, timers every period ticks; async tasks run on one
// worker thread, and tasks they schedule run on the next tick.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandinScheduler implements BukkitScheduler {
    private final Logger logger;
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final AtomicInteger pendingAsync = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Standin Async Worker");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;
    private long currentTick;

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }

    StandinScheduler(Logger logger) {
        this.logger = logger;
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        return add(plugin, runnable, currentTick + Math.max(1, delay), period);
    }

    private synchronized Task add(Plugin plugin, Runnable runnable, long due, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        // A real scheduler throws IllegalPluginAccessException here rather than
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(nextId++, plugin, runnable, due, period);
        tasks.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /** Runs on the worker thread; the task stays listed (due never) until it has run. */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = add(plugin, runnable, Long.MAX_VALUE, -1);
        pendingAsync.incrementAndGet();
        // A real server runs async tasks on a pool of threads, so several can run at once; here
        // they run one after another.
        worker.execute(() -> {
            try {
                if (!task.cancelled) runnable.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Plugin " + plugin.getName() + " generated an exception while executing task " + task.id, ex);
            } finally {
                synchronized (this) {
                    tasks.remove(task.id);
                }
                pendingAsync.decrementAndGet();
            }
        });
        return task;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) task.cancelled = true;
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks.values())) if (task.owner == plugin) cancelTask(task.id);
    }

    /** Waits (at most 30 s) until no async task is queued or running, including ones queued by async tasks. */
    void waitForAsync() {
        long end = System.currentTimeMillis() + 30_000;
        while (pendingAsync.get() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (pendingAsync.get() > 0) logger.warning("Async tasks still running after 30 s; ticking anyway");
    }

    /** Advances one tick and runs the tasks due, in the order they are due (then scheduled). */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks.values()) if (task.due <= currentTick) due.add(task);
        }
        due.sort(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled) continue;
            try {
                task.runnable.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", ex);
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) task.due = currentTick + task.period;
                else tasks.remove(task.id);
            }
        }
    }

    void shutdown() {
        worker.shutdown();
        try {
            if (!worker.awaitTermination(5, TimeUnit.SECONDS)) worker.shutdownNow();
        } catch (InterruptedException ex) {
            worker.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
