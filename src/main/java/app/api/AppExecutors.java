/*
 * Holds one process-wide set of executors: a single background thread, a fixed pool of three
 * threads for network work, and one that hands tasks to the Android main thread. getInstance
 * builds the set on first use, and later callers get that same object back.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public class AppExecutors {

    private static AppExecutors instance;
    /**
     * Creation happens inside a block synchronized on this object, and the null check is repeated
     * there, so two threads racing past the first check build only one instance.
     */
    private static final Object lock = new Object();

    private final Executor diskIO;

    private final Executor networkIO;

    private final Executor mainThread;

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppExecutors(Executors.newSingleThreadExecutor(),
                            Executors.newFixedThreadPool(3),
                            new MainThreadExecutor());
                }
            }
        }
        return instance;
    }

    public Executor getMainThreadExecutor() {
        return mainThread;
    }

    public Executor getNetworkExecutor() {
        return networkIO;
    }

    public static class MainThreadExecutor implements Executor {
        final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the task on the main looper instead of running it in place, so it
            // runs later on the main thread even when execute is called from that thread.
            handler.post(command);
        }
    }
}
