package com.syvator.BenzingLiveApp.csslib;

import android.os.Handler;
import android.text.TextUtils;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A helper class that provides support to manage async task instances. Because android does currently not offer any async task
 * management (and no builtin listener mechanisms) you'll get here and easy to use mechanism to handle your async tasks with.
 * Just keep in mind: This class isn't thread-safe but it's normally in android all handled by the UI thread. If your are using multiple threads you must implement thread-safty manually!
 *
 */
public class AsyncTaskManager implements AsyncTaskListener
{
	/**
	 * Holds one task per key from start until its finished event has been dispatched.
	 */
	private Map<AsyncTaskKey, ManagedAsyncTask<?, ?>> tasks = new HashMap<AsyncTaskKey, ManagedAsyncTask<?,?>>();
	/**
	 * Listeners are held weakly so registering does not keep them alive; cleared references are
	 * skipped on dispatch but stay in the list.
	 */
	private Map<AsyncTaskKey, List<WeakReference<AsyncTaskListener<?>>>> keyListener = new HashMap<AsyncTaskKey, List<WeakReference<AsyncTaskListener<?>>>>();
	private Map<String, List<WeakReference<AsyncTaskListener<?>>>> categoryListener = new HashMap<String, List<WeakReference<AsyncTaskListener<?>>>>();

	/**
	 * Registers a listener for an async task key. If a task with that key is currently running,
	 * the listener is informed right away that it has started.
	 * @param asyncTaskKey
	 * @param listener
	 */
	public synchronized void registerListener(AsyncTaskKey asyncTaskKey, AsyncTaskListener<?> listener)
	{
		Log.d(this, "Register listener for key: " + asyncTaskKey);

		// Replays the start of a running task before the listener is added, so it gets onStarted
		// exactly once here.
		if(tasks.containsKey(asyncTaskKey)){
			listener.onStarted(asyncTaskKey);
		}
		if(!keyListener.containsKey(asyncTaskKey)){
			keyListener.put(asyncTaskKey, new ArrayList<WeakReference<AsyncTaskListener<?>>>());
		}
		List<WeakReference<AsyncTaskListener<?>>> listeners = keyListener.get(asyncTaskKey);
		// Registering the same listener twice adds a second entry and it then receives every event
		// twice.
		listeners.add(new WeakReference<AsyncTaskListener<?>>(listener));
	}

	/**
	 * Registers a listener for an async task category. For every currently running task of that category
	 * the listener is informed right away that it has started.
	 * IMPORTANT: Category listeners are removed only when you call unregisterListener(). It is advisable to always remove them manually!
	 * @param asyncTaskCategory
	 * @param listener
	 */
	public synchronized void registerListener(String asyncTaskCategory, AsyncTaskListener<?> listener)
	{
		Log.d(this, "Register listener for category: " + asyncTaskCategory);

		for(ManagedAsyncTask<?, ?> task : tasks.values()){
			// Tasks with a null category never match a category listener.
			if(task.getAsyncTaskKey().getCategory() != null && TextUtils.equals(task.getAsyncTaskKey().getCategory(), asyncTaskCategory)){
				listener.onStarted(task.getAsyncTaskKey());
			}
		}

		if(!categoryListener.containsKey(asyncTaskCategory)){
			categoryListener.put(asyncTaskCategory, new ArrayList<WeakReference<AsyncTaskListener<?>>>());
		}
		List<WeakReference<AsyncTaskListener<?>>> listeners = categoryListener.get(asyncTaskCategory);
		listeners.add(new WeakReference<AsyncTaskListener<?>>(listener));
	}

	/**
	 * Just unregisters a key listener.
	 * @param asyncTaskKey
	 * @param listener
	 */
	public synchronized void unregisterListener(AsyncTaskKey asyncTaskKey, AsyncTaskListener<?> listener)
	{
		Log.d(this, "Unregister listener for key: " + asyncTaskKey);

		if(keyListener.containsKey(asyncTaskKey)){

			List<WeakReference<AsyncTaskListener<?>>> keyListeners = keyListener.get(asyncTaskKey);

			Iterator<WeakReference<AsyncTaskListener<?>>> i = keyListeners.iterator();
			while(i.hasNext()){
				WeakReference<AsyncTaskListener<?>> listenerRef = i.next();
				AsyncTaskListener<?> listenerReferent = listenerRef.get();
				// Removes every entry equal to the listener; entries whose referent was collected
				// are left in place.
				if(listenerReferent != null && listenerReferent.equals(listener)){
					i.remove();
				}
			}
			// Drops the emptied list so the map keeps no keys without listeners.
			if(keyListeners.isEmpty()){
				keyListener.remove(asyncTaskKey);
			}
		}
	}

	/**
	 * Just unregisters a category listener.
	 * @param asyncTaskCategory
	 * @param listener
	 */
	public synchronized void unregisterListener(String asyncTaskCategory, AsyncTaskListener<?> listener)
	{
		Log.d(this, "Unregister listener for category: " + asyncTaskCategory);

		if(categoryListener.containsKey(asyncTaskCategory)){

			List<WeakReference<AsyncTaskListener<?>>> categoryListeners = categoryListener.get(asyncTaskCategory);

			Iterator<WeakReference<AsyncTaskListener<?>>> i = categoryListeners.iterator();
			while(i.hasNext()){
				WeakReference<AsyncTaskListener<?>> listenerRef = i.next();
				AsyncTaskListener<?> listenerReferent = listenerRef.get();
				if(listenerReferent != null && listenerReferent.equals(listener)){
					i.remove();
				}
			}
			if(categoryListeners.isEmpty()){
				categoryListener.remove(asyncTaskCategory);
			}
		}
	}

	/**
	 * Just a syntactic sugar method if one want's to specify only a asyncTaskKey instead of a AsyncTaskKey object.
	 * @param asyncTaskKey
	 * @param asyncTask
	 */
	public synchronized <Param, Result> void startAsyncTask(String asyncTaskKey, ManagedAsyncTask<Param, Result> asyncTask)
	{
		// Uses the string as category with no identification data, without force restart and
		// without params.
		startAsyncTask(new AsyncTaskKey(asyncTaskKey), false, asyncTask);
	}

	/**
	 * Starts the given async task under the given key. If a task with the same key is already managed,
	 * the new task is only started when forceRestart is set; the old one is cancelled then.
	 *
	 * @param asyncTaskKey
	 * @param forceRestart When force restart is true an already existing task with the given key is cancelled and the given task is started.
	 * @param asyncTask
	 * @param params
	 */
	public synchronized <Param, Result> void startAsyncTask(AsyncTaskKey asyncTaskKey, boolean forceRestart, ManagedAsyncTask<Param, Result> asyncTask, Param... params){

		// Check case if an async task is found with the async task key but a parameter type and another return type has been used.

		if(asyncTaskKey != null && asyncTask != null){

			// The key is set on the given task even when it is not started below.
			asyncTask.setAsyncTaskKey(asyncTaskKey);

			ManagedAsyncTask<Param, Result> task = null;

			if(tasks.containsKey(asyncTaskKey)){
				try{
					task = (ManagedAsyncTask<Param, Result>)tasks.get(asyncTaskKey);
				} catch(Exception e) {
					Log.w(this, "Caution: Another async task with this async task key but with different type arguments for parameters and result has already been started and will be replaced now!");
				}
			}

			// The old task is cancelled with interruption and detached first, so its late finished
			// event neither reaches the listeners nor removes the new task.
			if(forceRestart && task != null){
				task.setListener(null);
				task.cancel(true);
				task = null;
			}

			if(task == null){
				Log.d(this, "Starting async task for key: " + asyncTaskKey);

				// The manager listens itself and forwards every event to the key and category
				// listeners.
				asyncTask.setListener(new WeakReference<AsyncTaskListener<Result>>(this));
				// Stored before executing, because onPreExecute runs inside execute and its
				// onStarted must find the task already managed.
				tasks.put(asyncTaskKey, asyncTask);
				AsyncTaskHelper.executeParallel(asyncTask, params);
			} else {
				Log.d(this, "No need to start async task for key: " + asyncTaskKey + " because it already exists and force restart flag was set to false.");
			}
		} else {
			Log.w(this, "AsyncTaskKey and asyncTask must not be null to start an async task!");
		}
	}

	/**
	 * Cancels the current async task for the given AsyncTaskKey. if param async task could be found.
	 * @param asyncTaskKey
	 */
	public synchronized void cancelAsyncTask(AsyncTaskKey asyncTaskKey){
		Log.d(this, "Cancel async task with key: " + asyncTaskKey);

		// Cancelling does not remove the entry; that happens once the task reports finished.
		if(tasks.containsKey(asyncTaskKey)){
			ManagedAsyncTask<?,?> asyncTask = tasks.get(asyncTaskKey);
			if(asyncTask != null){
				asyncTask.cancel(true);
			}
		}
	}

	/**
	 * Cancels all async tasks from the param category or all tasks if the category is null.
	 * @param asyncTaskCategory
	 */
	public synchronized void cancelAsyncTasks(String asyncTaskCategory)
	{
		Log.d(this, "Cancel async tasks with category: " + asyncTaskCategory);

		if(tasks.values() != null){
			for(ManagedAsyncTask<?, ?> task : tasks.values()){
				// A null category cancels every managed task.
				if(asyncTaskCategory == null || TextUtils.equals(task.getAsyncTaskKey().getCategory(), asyncTaskCategory)){
					task.cancel(true);
				}
			}
		}
	}

	//********************************************************************************************************************************************************/
	//										LISTENER METHODS																												  */
	//********************************************************************************************************************************************************/

	@Override
	public void onStarted(AsyncTaskKey asyncTaskKey)
	{
		Log.d(this, "Async task started with key: " + asyncTaskKey);

		dispatchOnStarted(asyncTaskKey);
	}

	@Override
	public void onProgressUpdate(AsyncTaskKey asyncTaskKey, AsyncTaskProgress progress)
	{
		// A null progress is neither dispatched nor logged.
		if(progress != null){
			dispatchOnProgressUpdate(asyncTaskKey, progress);
			Log.d(this, String.format("Async task with key: %1$s updated its progress: %2$d / %3$d", asyncTaskKey, progress.getCurrentProgressCount(), progress.getTotalProgressCount()));
		}
	}

	@Override
	public void onFinished(final AsyncTaskKey asyncTaskKey, final AsyncTaskResult result)
	{
		Log.d(this, "Async task finished with key: " + asyncTaskKey);

		// Dispatch and remove the async task later via the handler.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// Runs after the current callback has returned; listeners are told before removal,
				// so during onFinished the task still counts as running.
				dispatchOnFinished(asyncTaskKey, result);

				// Remove async task...
				if(tasks.containsKey(asyncTaskKey)){
					// Only after this can the same key be started again without force restart.
					tasks.remove(asyncTaskKey);
				}
				Log.d(AsyncTaskManager.this, "Tasks count: "+ tasks.size());
			}
		});
	}

	//********************************************************************************************************************************************************/
	//										DISPATCH METHODS																												  */
	//********************************************************************************************************************************************************/

	/**
	 * Dispatches the on finished event for a async task with param key to their appropriate listeners.
	 *
	 * @param asyncTaskKey
	 * @param result
	 */
	private synchronized <T> void dispatchOnFinished(AsyncTaskKey asyncTaskKey, AsyncTaskResult<T> result){
		Log.d(this, asyncTaskKey + ": Dispatching on finished.");

		dispatchOnFinished(keyListener.get(asyncTaskKey), asyncTaskKey, result);
		// Key listeners are notified first, then category listeners; a listener registered both
		// ways gets the event twice.
		dispatchOnFinished(categoryListener.get(asyncTaskKey.getCategory()), asyncTaskKey, result);
	}

	/**
	 * Dispatch the on finished event for the given listeners only.
	 *
	 * @param listenerRefs
	 * @param asyncTaskKey
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	private synchronized <T> void dispatchOnFinished(List<WeakReference<AsyncTaskListener<?>>> listenerRefs, AsyncTaskKey asyncTaskKey, AsyncTaskResult<T> result){
		if(listenerRefs != null){
			// Iterates a copy, so a listener may unregister itself in onFinished.
			for(WeakReference<AsyncTaskListener<?>> listenerRef : new ArrayList<>(listenerRefs)){
				// No type check is made here, so a listener must accept the task's result type.
				AsyncTaskListener<T> listenerReferent = (AsyncTaskListener<T>)listenerRef.get();
				if(listenerReferent != null){
					listenerReferent.onFinished(asyncTaskKey, result);
				}
			}
		}
	}

	private synchronized void dispatchOnStarted(AsyncTaskKey asyncTaskKey){
		Log.d(this, asyncTaskKey + ": Dispatching on start.");
		dispatchOnStarted(keyListener.get(asyncTaskKey), asyncTaskKey);
		// Same order as for finish: key listeners first, then category listeners.
		dispatchOnStarted(categoryListener.get(asyncTaskKey.getCategory()), asyncTaskKey);
	}

	/**
	 * Dispatch the on started event for the given listeners only.
	 *
	 * @param listenerRefs
	 * @param asyncTaskKey
	 */
	@SuppressWarnings("unchecked")
	private synchronized <T> void dispatchOnStarted(List<WeakReference<AsyncTaskListener<?>>> listenerRefs, AsyncTaskKey asyncTaskKey){
		if(listenerRefs != null){
			for(WeakReference<AsyncTaskListener<?>> listenerRef : listenerRefs){
				AsyncTaskListener<T> listenerReferent = (AsyncTaskListener<T>)listenerRef.get();
				if(listenerReferent != null){
					listenerReferent.onStarted(asyncTaskKey);
				}
			}
		}
	}

	private synchronized void dispatchOnProgressUpdate(AsyncTaskKey asyncTaskKey, AsyncTaskProgress progress){
		Log.d(this, asyncTaskKey + ": Dispatching on progress update.");
		dispatchOnProgressUpdate(keyListener.get(asyncTaskKey), asyncTaskKey, progress);
		dispatchOnProgressUpdate(categoryListener.get(asyncTaskKey.getCategory()), asyncTaskKey, progress);
	}

	/**
	 * Dispatch the on progress update event for the given listeners only.
	 *
	 * @param listenerRefs
	 * @param asyncTaskKey
	 * @param progress
	 */
	@SuppressWarnings("unchecked")
	private synchronized <T> void dispatchOnProgressUpdate(List<WeakReference<AsyncTaskListener<?>>> listenerRefs, AsyncTaskKey asyncTaskKey, AsyncTaskProgress progress){
		if(listenerRefs != null){
			for(WeakReference<AsyncTaskListener<?>> listenerRef : listenerRefs){
				AsyncTaskListener<T> listenerReferent = (AsyncTaskListener<T>)listenerRef.get();
				if(listenerReferent != null){
					listenerReferent.onProgressUpdate(asyncTaskKey, progress);
				}
			}
		}
	}
}
