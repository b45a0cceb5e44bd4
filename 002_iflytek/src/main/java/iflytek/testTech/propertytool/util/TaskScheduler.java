/*
 * Runs background work on a shared thread pool, with an optional delay. Tasks that carry a tag or
 * a key are tracked in a static list guarded by the class lock. Tasks that share a key run one at
 * a time: enqueue submits a keyed task only when no task with that key is queued. Otherwise it
 * parks the task in the list until the running task's onFinished pulls it out and enqueues it.
 */
package iflytek.testTech.propertytool.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务调度执行类
 */
public class TaskScheduler {
    /**
     * Built as a ScheduledExecutorService, which lets schedule honour delays; sized at twice the
     * processor count.
     */
    public static Executor executor = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors() * 2);
    private static Executor currentExecutor = executor;

    private static final List<Task> tasks = new ArrayList<Task>();

    /**
     * Returns null when the work goes to a plain Executor, so no Future is available in that case.
     */
    private static Future<?> schedule(Runnable runnable, int delay) {
        Future<?> f = null;
        if (delay > 0) {
            if (!(currentExecutor instanceof ScheduledExecutorService)) {
                throw new IllegalArgumentException(
                        "The executor set does not support scheduling");
            }
            f = ((ScheduledExecutorService) currentExecutor).schedule(runnable, delay,
                    TimeUnit.MILLISECONDS);
        } else if (currentExecutor instanceof ExecutorService) {
            f = ((ExecutorService) currentExecutor).submit(runnable);
        } else {
            currentExecutor.execute(runnable);
        }
        return f;
    }

    public static synchronized void enqueue(Task task) {
        Future<?> f = null;
        // A task whose key is already queued stays unqueued with a null future and waits for the
        // running task's onFinished.
        if (task.key == null || !hasPendingTask(task.key)) {
            task.queued = true;
            f = schedule(task, task.delay);
        }
        // Tasks with neither tag nor key are not tracked, so they can be neither cancelled nor
        // chained.
        if (task.tag != null || task.key != null) {
            task.future = f;
            tasks.add(task);
        }
    }

    public static void scheduleNamed(final Runnable runnable, String tag, int delay, String key) {
        enqueue(new Task(tag, delay, key) {
            @Override
            public void doWork() {
                runnable.run();
            }
        });
    }


    public static void execute(Runnable runnable) {
        schedule(runnable, 0);
    }

    public static void executeNamed(Runnable runnable, String tag, String key) {
        scheduleNamed(runnable, tag, 0, key);
    }


    public static synchronized void cancelByTag(String tag, boolean mayInterruptIfRunning) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            // A null tag throws NullPointerException; an empty tag matches nothing, because the
            // Task constructor stores empty strings as null.
            if (tag.equals(task.tag)) {
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                    // Claiming started here stops run from calling doWork later, and onFinished
                    // then releases the next task with the same key.
                    if (!task.started.getAndSet(true)) {
                        task.onFinished();
                    }
                } else if (!task.queued) {
                    tasks.remove(i);
                }
            }
        }
    }

    private static boolean hasPendingTask(String key) {
        for (Task task : tasks) {
            if (task.queued && key.equals(task.key)) {
                return true;
            }
        }
        return false;
    }

    private static Task removeTask(String key) {
        for (int i = 0, n = tasks.size(); i < n; i++) {
            if (key.equals(tasks.get(i).key)) {
                return tasks.remove(i);
            }
        }
        return null;
    }

    public abstract static class Task implements Runnable {
        private boolean queued;
        private int delay;
        private long startTime;
        private String tag;
        private String key;
        private Future<?> future;
        private AtomicBoolean started = new AtomicBoolean();

        public Task(String tag, int delay, String key) {
            if (!"".equals(tag)) {
                this.tag = tag;
            }
            if (delay > 0) {
                this.delay = delay;
                this.startTime = System.currentTimeMillis() + delay;
            }
            if (!"".equals(key)) {
                this.key = key;
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Background");
            // getAndSet lets only one of run and cancelByTag claim the task, so doWork runs at
            // most once.
            if (!started.getAndSet(true)) {
                try {
                    doWork();
                } finally {
                    onFinished();
                }
            }
        }

        private void onFinished() {
            if (this.tag != null || this.key != null) {
                // Same monitor as the static synchronized methods, so these list changes cannot
                // interleave with enqueue or cancelByTag.
                synchronized (TaskScheduler.class) {
                    tasks.remove(this);
                    if (this.key != null) {
                        // This task has already removed itself, so the first remaining entry with
                        // this key is the oldest one waiting behind it.
                        Task next = removeTask(this.key);
                        if (next != null) {
                            if (next.delay != 0) {
                                // Only the time left is kept: a task created with delay 500 at
                                // t=1000 is due at 1500; released at t=1300 it gets delay 200, and
                                // released at t=1700 it gets 0.
                                next.delay = Math.max(0, (int) (next.startTime - System
                                        .currentTimeMillis()));
                            }
                            enqueue(next);
                        }
                    }
                }
            }
        }

        public abstract void doWork();
    }
}
