/*
 * Mutable holder pairing a task capacity with a current task count. Both are set in the
 * constructor and can be changed through setters, with no check that the count stays within the
 * capacity.
 */
package com.huawei.dap.blu.common.asyntask;

/**
 *
 * 
 * <p>
 * Title:AsynTaskInfo
 * </p>
 * <p>
 * Description: 异步任务数信息
 * </p>
 * 
 */
public class AsynTaskInfo
{

	// 线程池任务容量数
	private int tasksCapacity = 0;

	// 线程池任务数
	private int tasksRealCount = 0;

	public AsynTaskInfo(int inAsynTaskQueueCapacity,
			int inAsynTaskQueueRealCount)
	{
		tasksCapacity = inAsynTaskQueueCapacity;
		tasksRealCount = inAsynTaskQueueRealCount;
	}

	public int getTasksCapacity()
	{
		return tasksCapacity;
	}

	public void setTasksCapacity(int inTasksCapacity)
	{
		tasksCapacity = inTasksCapacity;
	}

	public int getTasksRealCount()
	{
		return tasksRealCount;
	}

	public void setTasksRealCount(int inTasksRealCount)
	{
		tasksRealCount = inTasksRealCount;
	}

	@Override
	public String toString()
	{
		// Prints e.g. {tasksCapacity:100, tasksRealCount:3}.
		StringBuilder sb = new StringBuilder();
		sb.append("{tasksCapacity:").append(tasksCapacity)
				.append(", tasksRealCount:").append(tasksRealCount).append("}");
		return sb.toString();
	}

}
