/*
 * Checks AsyncTaskManager with tasks that sleep until they are cancelled. A forced restart under
 * the same key must cancel the old task yet keep the new one managed and cancellable. A listener
 * that unregisters itself inside onFinished must not keep the others from being told. Listeners
 * write to a shared event list, and TestApp.await pumps the main looper so AsyncTask callbacks
 * arrive.
 */
package com.syvator.BenzingLiveApp.csslib;

import android.os.AsyncTask;

import com.syvator.BenzingLiveApp.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The manager's bookkeeping of running tasks and its listeners. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskManagerTest {

    private final AsyncTaskManager manager = new AsyncTaskManager();
    private final AsyncTaskKey key = new AsyncTaskKey("load");
    private final List<String> events = new ArrayList<>();
    /** Keeps the recorders reachable: the manager holds its listeners weakly. */
    private final List<Recorder> recorders = new ArrayList<>();

    /** Runs until it is cancelled. */
    private static class WaitingTask extends ManagedAsyncTask<Void, Void> {
        @Override
        protected AsyncTaskResult<Void> doInBackground(Void... params) {
            try {
                // An interrupt, such as cancel(true) delivers, ends the sleep early; otherwise the
                // task runs ten seconds, the same as TestApp.await's limit.
                Thread.sleep(10000);
            } catch (InterruptedException ignored) {
            }
            return null;
        }
    }

    private class Recorder implements AsyncTaskListener<Void> {
        final String name;

        Recorder(String name) {
            this.name = name;
            recorders.add(this);
        }

        @Override
        public void onStarted(AsyncTaskKey asyncTaskKey) {
            events.add(name + " started");
        }

        @Override
        public void onProgressUpdate(AsyncTaskKey asyncTaskKey, AsyncTaskProgress<Void> progress) {
        }

        @Override
        public void onFinished(AsyncTaskKey asyncTaskKey, AsyncTaskResult<Void> result) {
            events.add(name + " finished");
        }
    }

    @Test
    public void forceRestartKeepsTheNewTaskManaged() throws Exception {
        Recorder listener = new Recorder("a");
        manager.registerListener(key, listener);
        WaitingTask old = new WaitingTask();
        WaitingTask restarted = new WaitingTask();

        manager.startAsyncTask(key, false, old);
        // true forces a restart while old is still running under the same key.
        manager.startAsyncTask(key, true, restarted);
        // The replaced task finishes without any onFinished event, so only two start events appear
        // here.
        TestApp.await(() -> old.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(List.of("a started", "a started"), events);

        // Cancelling by key must reach the restarted task, which shows the manager now tracks it
        // rather than the replaced one.
        manager.cancelAsyncTask(key);
        assertTrue(restarted.isCancelled());
        TestApp.await(() -> events.size() == 3);
        assertEquals("a finished", events.get(2));
    }

    @Test
    public void listenerMayUnregisterItselfWhenFinished() throws Exception {
        Recorder leaving = new Recorder("a") {
            @Override
            public void onFinished(AsyncTaskKey asyncTaskKey, AsyncTaskResult<Void> result) {
                super.onFinished(asyncTaskKey, result);
                // Unregistering from inside the callback changes the listener list while the
                // manager is still delivering; b must still get its finish.
                manager.unregisterListener(key, this);
            }
        };
        Recorder staying = new Recorder("b");
        manager.registerListener(key, leaving);
        manager.registerListener(key, staying);
        WaitingTask task = new WaitingTask();

        manager.startAsyncTask(key, false, task);
        manager.cancelAsyncTask(key);
        TestApp.await(() -> events.size() == 4);

        // Events arrive in registration order, and a cancelled task still reports onFinished.
        assertEquals(List.of("a started", "b started", "a finished", "b finished"), events);
    }
}
