package com.syvator.BenzingLiveApp.csslib;

/**
 * A class for publishing progress.
 *
 */
public class AsyncTaskProgress<T> {
	/**
	 * A value of -1 marks a count as not set.
	 */
	private int currentProgressCount;
	private int totalProgressCount;
	private T progressData;

	/**
	 * Creates a AsyncTaskProgress with the member variables set to -1. Progressdata will be null accordingly.
	 */
	public AsyncTaskProgress(){
		// Both counts start as -1 so a listener can tell that no counts were given.
		currentProgressCount = -1;
		totalProgressCount = -1;
	}

	/**
	 * @param currentProgressCount
	 * @param totalProgressCount
	 * @param progressData
	 */
	public AsyncTaskProgress(int currentProgressCount, int totalProgressCount, T progressData){
		// new AsyncTaskProgress(3, 10, data) reports 3 of 10 steps.
		this.progressData = progressData;
		this.currentProgressCount = currentProgressCount;
		this.totalProgressCount = totalProgressCount;
	}

	/**
	 * @param progressData
	 */
	public AsyncTaskProgress(T progressData){
		// Only data is given, so both counts stay -1.
		this(-1, -1, progressData);
	}

	/**
	 * @param currentProgressCount
	 * @param totalProgressCount
	 */
	public AsyncTaskProgress(int currentProgressCount, int totalProgressCount){
		// new AsyncTaskProgress(3, 10) means 3 of 10 with null data.
		this(currentProgressCount, totalProgressCount, null);
	}

	public int getCurrentProgressCount()
	{
		return this.currentProgressCount;
	}

	public void setCurrentProgressCount(int currentProgressCount)
	{
		this.currentProgressCount = currentProgressCount;
	}

	public int getTotalProgressCount()
	{
		return this.totalProgressCount;
	}

	public void setTotalProgressCount(int totalProgressCount)
	{
		this.totalProgressCount = totalProgressCount;
	}

	public T getProgressData()
	{
		return this.progressData;
	}

	public void setProgressData(T progressData)
	{
		this.progressData = progressData;
	}
}
