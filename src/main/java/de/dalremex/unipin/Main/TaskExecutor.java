/*
 * Wraps a thread pool with one thread per available processor and a queue bounded to 20 waiting
 * tasks; execute hands each runnable to it.
 */
package de.dalremex.unipin.Main;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private ThreadPoolExecutor executor;
    final IndoorNavMap map;
    final int corePoolSize;
    final int maxPoolSize;
    final long keepAliveTime;
    final ArrayBlockingQueue workQueue;

    public TaskExecutor(IndoorNavMap master){
        map = master;
        corePoolSize = Runtime.getRuntime().availableProcessors();
        maxPoolSize = corePoolSize;
        keepAliveTime = 30L;
        final int initialCapacity = 20;
        workQueue = new ArrayBlockingQueue(initialCapacity);
        // Core and maximum sizes are equal, so the pool never grows past the processor count; once
        // every thread is busy and 20 tasks wait, execute is rejected.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    }

    public final void execute(Runnable task){
        executor.execute(task);
    }
}
