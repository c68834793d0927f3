package com.sybevan.kamigami2.utils.threadpoolexecutor;

import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A ScheduledThreadPoolExecutor that makes a task's failure explicit: the plain one keeps the
 * exception inside the task's Future, where nobody reads it, and a periodic task just stops. Here
 * the exception is logged when the task ends.
 */
public class ExplicitScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private static final String TAG = "ExplicitScheduledThreadPoolExecutor";

    public ExplicitScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // The base class's afterExecute runs first, whatever the task's outcome.
        super.afterExecute(r, t);
        // Scheduled tasks run wrapped in a Future, which is done after a run only if it failed or
        // was cancelled.
        if (t == null && r instanceof Future && ((Future<?>) r).isDone()) {
            // get() does not block here, because the Future is already done.
            try {
                ((Future<?>) r).get();
            } catch (CancellationException e) {
                // cancelled on purpose, not a failure
            } catch (ExecutionException e) {
                // Unwrapped so the log shows the task's own exception and not the wrapper.
                t = e.getCause();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker thread still sees the interrupt.
                Thread.currentThread().interrupt();
            }
        }
        if (t != null) {
            // Errors and other non-Exception throwables are wrapped, because logException takes an
            // Exception.
            LoggerProvider.getInstance().logException(TAG, t instanceof Exception ? (Exception) t : new Exception(t));
        }
    }
}
