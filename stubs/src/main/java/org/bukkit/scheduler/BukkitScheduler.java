package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: repeating tasks, each run on the server ticks it falls due. */
public final class BukkitScheduler {

    private final List<RepeatingTask> tasks = new ArrayList<>();

    /** Runs the task after {@code delay} ticks, then every {@code period} ticks. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Returns no task handle to cancel with; Bukkit's returns a BukkitTask.
        tasks.add(new RepeatingTask(task, delay, period));
    }

    /** Stand-in only: one server tick. */
    public void tick() {
        for (RepeatingTask task : new ArrayList<>(tasks)) {
            task.tick();
        }
    }

    private static final class RepeatingTask {
        private final Runnable task;
        private final long period;
        private long ticksLeft;

        RepeatingTask(Runnable task, long delay, long period) {
            this.task = task;
            this.period = period;
            this.ticksLeft = delay;
        }

        void tick() {
            if (--ticksLeft <= 0) {
                ticksLeft = period;
                task.run();
            }
        }
    }
}
