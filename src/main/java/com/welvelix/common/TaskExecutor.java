/*
 * Runs tasks pulled from a TaskQueue on a fixed thread pool, with at most poolSize tasks in
 * flight. dispatchTasks starts up to poolSize tasks. After each one finishes, handleTaskDone
 * reports it to the queue and then either shuts the pool down, when all are done or cancelled, or
 * starts one more task, so the pool keeps refilling itself. Calls to nextTask and taskDone are
 * made while holding the TaskExecutor's monitor. isAllDone and isCancelled are called without it.
 * awaitAll dispatches and then blocks until the pool terminates.
 */
package com.welvelix.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
{
    private static final ThinkLog LOG = ThinkLog.getLogger(TaskExecutor.class);
    private ExecutorService executor;
    private int poolSize;
    private TaskExecutor.TaskQueue taskQueue;

    public TaskExecutor(int poolSize, TaskExecutor.TaskQueue taskQueue)
    {
        this.poolSize = poolSize;
        this.taskQueue = taskQueue;
        // The pool is created once, here; after it shuts down it rejects new tasks, so each
        // TaskExecutor runs a single batch.
        this.executor = Executors.newFixedThreadPool(this.poolSize);
    }

    public final boolean dispatchTasks()
    {
        // Example: with poolSize 3 and 5 queued tasks, 3 start here, and the other 2 start one by
        // one from handleTaskDone as earlier tasks finish.
        int count = 0;
        boolean dispatched = false;
        while (count < poolSize)
        {
            TaskExecutor.Task task;
            synchronized (this)
            {
                task = taskQueue.nextTask();
            }
            if (task == null)
                break;
            executor.execute(new TaskRunner(task));
            count++;
            dispatched = true;
        }
        // An empty queue shuts the pool down at once, and the method returns false.
        if (!dispatched)
        {
            executor.shutdown();
            executor.shutdownNow();
        }
        return dispatched;
    }

    /**
     * Returns true when nothing was dispatched; otherwise returns whether the pool terminated
     * within 10 hours, and an interrupt is logged and yields false.
     */
    public final boolean awaitAll()
    {
        if (dispatchTasks())
        {
            boolean terminated = false;
            try
            {
                terminated = this.executor.awaitTermination(10, TimeUnit.HOURS);
            }
            catch (InterruptedException localInterruptedException)
            {
                LOG.error(localInterruptedException);
            }
            return terminated;
        }
        return true;
    }

    // Records a finished task, then either shuts the pool down or starts the next task.
    private static void handleTaskDone(TaskExecutor taskExecutor, TaskExecutor.Task task)
    {
        synchronized (taskExecutor)
        {
            taskExecutor.taskQueue.taskDone(task);
        }
        // All-done is checked before cancellation, so a queue that is both logs "All tasks done!".
        if (taskExecutor.taskQueue.isAllDone())
        {
            if (!taskExecutor.executor.isShutdown())
            {
                synchronized (taskExecutor)
                {
                    // isShutdown is checked again under the lock, so only one of several finishing
                    // threads performs the shutdown.
                    if (!taskExecutor.executor.isShutdown())
                    {
                        taskExecutor.executor.shutdown();
                        taskExecutor.executor.shutdownNow();
                    }
                }
            }
            LOG.detail("All tasks done!");
            return;
        }
        if (taskExecutor.taskQueue.isCancelled())
        {
            if (!taskExecutor.executor.isShutdown())
            {
                synchronized (taskExecutor)
                {
                    if (!taskExecutor.executor.isShutdown())
                    {
                        taskExecutor.executor.shutdown();
                        taskExecutor.executor.shutdownNow();
                    }
                }
            }
            LOG.detail("Tasks cancelled!");
            return;
        }
        TaskExecutor.Task nextTask;
        synchronized (taskExecutor)
        {
            nextTask = taskExecutor.taskQueue.nextTask();
        }
        // A null task starts nothing here; the pool shuts down only when some later finishing run
        // finds isAllDone or isCancelled true.
        if (nextTask != null)
        {
            taskExecutor.executor.execute(taskExecutor.new TaskRunner(nextTask));
            return;
        }
        LOG.detail("No more tasks to do.");
    }

    /**
     * nextTask returns null when no task is available; taskDone is called once for each task that
     * ran, even one that threw.
     */
    public abstract interface TaskQueue
    {
        public abstract TaskExecutor.Task nextTask();

        public abstract void taskDone(TaskExecutor.Task paramTask);

        public abstract boolean isAllDone();

        public abstract boolean isCancelled();
    }

    public abstract static class Task
    {
        public abstract void run();
    }

    final class TaskRunner
            implements Runnable
    {
        private TaskExecutor.Task task;

        TaskRunner(TaskExecutor.Task task)
        {
            this.task = task;
        }

        @Override
        public final void run()
        {
            LOG.detail("Task start, " + Thread.currentThread().getName());
            // The task is reported done even if run throws, so a follow-up task can still start.
            try
            {
                task.run();
            }
            finally
            {
                handleTaskDone(TaskExecutor.this, task);
            }
            // Not reached when task.run throws, because the exception leaves run after the finally
            // block.
            LOG.detail("Task end, " + Thread.currentThread().getName());
        }
    }
}
