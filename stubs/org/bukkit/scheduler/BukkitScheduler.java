// Stand-in for the Bukkit API (Paper server): one server thread and an async pool, 50 ms a tick.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private static final long TICK_MILLIS = 50;

    private volatile Thread primary;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(
            task -> primary = new Thread(task, "Server thread"));
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2);

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0);
    }

    /**
     * Accepts a disabled plugin, where Bukkit throws IllegalPluginAccessException.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
        main.schedule(logged(plugin, task), ticks * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long ticks) {
        async.schedule(logged(plugin, task), ticks * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == primary;
    }

    /** The host's own work on the server thread, waited for. */
    public void runAndWait(Runnable task) throws InterruptedException, ExecutionException {
        main.submit(task).get();
    }

    /** Pending tasks are dropped, as when a server stops. */
    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }

    private static Runnable logged(JavaPlugin plugin, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Task generated an exception", e);
            }
        };
    }
}
