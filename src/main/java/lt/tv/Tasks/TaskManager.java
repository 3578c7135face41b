/*
 * Runs background work on a thread pool whose threads come from a factory: either the one passed
 * in, or one built from Config's thread prefix and priority. Tasks enter through execute.
 * onDestroy tears the pool down, and any task submitted after that is rejected and only logged.
 */
package lt.tv.Tasks;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import lt.tv.Config;
import lt.tv.Interfaces.LifeCycle;
import lt.tv.Utils.Log;

public class TaskManager implements LifeCycle {
    private ExecutorService executorService = null;

    /**
     * A positive poolSize gives a fixed pool of that many threads; zero or a negative value gives
     * a cached pool that grows with demand and reuses idle threads.
     */
    public TaskManager(int poolSize) {
        TaskThreadFactory tf = new TaskThreadFactory(Config.THREAD_PREFIX, Config.THREAD_PRIORITY);

        if (poolSize > 0) {
            executorService = Executors.newFixedThreadPool(poolSize, tf);
        } else {
            executorService = Executors.newCachedThreadPool(tf);
        }
    }

    public TaskManager(int poolSize, TaskThreadFactory tf) {
        if (poolSize > 0) {
            executorService = Executors.newFixedThreadPool(poolSize, tf);
        } else {
            executorService = Executors.newCachedThreadPool(tf);
        }
    }

    public final void execute(Runnable task) {
        if (task == null) {
            Log.w("Null task specified for TaskManager.");
        } else {
            try {
                // After onDestroy the executor rejects tasks, so such a task is dropped and the
                // rejection is only logged.
                executorService.execute(task);
            } catch (RejectedExecutionException e) {
                Log.e("Task not accepted for execution. Details: %s.", e.toString());
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        onDestroy(0);
    }

    public final void onDestroy(int deadline) {
        // The isShutdown check makes repeated calls no-ops.
        if (!executorService.isShutdown()) {
            Log.d("Releasing task manager.");
            /* Allow finish any pending requests in a timely manner (or they will be hard-cancelled by shutdownNow(). */
            executorService.shutdown();
            try {
                // Waits up to deadline milliseconds for running tasks; with 0, as onDestroy()
                // passes, it returns without waiting, and shutdownNow then interrupts whatever is
                // still running.
                executorService.awaitTermination(deadline, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w("Problem encountered while awaiting thread termination. Error: %s.", e.toString());
            }

            executorService.shutdownNow();
        }
    }
}
