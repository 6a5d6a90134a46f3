/*
 * Base class for tasks run by a thread pool, wrapping subclass hooks with state tracking, timing
 * and a class-loader check. The caller runs preSubmit first. It records the submitting thread's
 * context class loader and that loader's root resource path, runs doPreSubmit and stamps the
 * submit time. The pool then invokes call; postCancel and keepAlive may also be invoked. call,
 * postCancel and keepAlive run their hook only if the loader's path still matches the one recorded
 * at submit, and they log hook exceptions instead of rethrowing them. A call that passes the check
 * reports itself to AsynTaskManager when it ends.
 */
package com.huawei.dap.blu.common.asyntask;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步任务基类，所有异步任务均要求继承此基类<br/>
 * 同时需要实现doPreSubmit、doCall、doPostCancel、doKeepAlive<br/>
 * <ul>
 * <li>doPreSubmit为任务提交的前置动作，这里应该设置异步任务唯一标识、超时时间等参数</li>
 * <li>doCall具体方法体为任务实现，执行时运行在异步线程池中</li>
 * <li>doPostCancel获取取消通知，这里应该做异步任务的清理工作</li>
 * <li>doKeepAlive真正执行之前均可进行心跳，这里应该做保持异步任务存活动作</li>
 * </ul>
 *
 * @param <V> 任务返回值类型
 */
public abstract class AsynTask<V> implements Callable<V> {
  private static final Logger LOGGER = LoggerFactory.getLogger(AsynTask.class);
  // 初始化时的非法时间戳/未赋值
  private static final long ILLEGAL_STATE_NANOS = -1;
  // 任务状态，初始化时为INITIALIED
  private AsynTaskState asynTaskState = AsynTaskState.INITIALIED;
  // 提交时时刻，纳秒精度
  private long submitTimeNanos = ILLEGAL_STATE_NANOS;
  // 开始执行时时刻，纳秒精度
  private long beginTimeNanos = ILLEGAL_STATE_NANOS;
  // 结束执行时时刻，纳秒精度
  private long finishTimeNanos = ILLEGAL_STATE_NANOS;
  // 取消时时刻，纳秒精度
  private long cancelTimeNanos = ILLEGAL_STATE_NANOS;
  // 任务超时时间
  private long taskTimeout = ILLEGAL_STATE_NANOS;
  /**
   * Stays null unless setTimeout is called, and getTimeout then reports -1 whatever taskTimeout
   * holds.
   */
  private TimeUnit taskTimeoutUnit = null;
  // 任务唯一标识，默认为创建线程名加当前时刻(纳秒)
  private String taskId = Thread.currentThread().getName() + String.valueOf(System.nanoTime());
  // 提交任务时线程的上下文类加载器
  // 如果应用重新部署后仍执行之前提交的任务，该任务将不可执行
  private ClassLoader submitThreadClassLoader;
  // 类加载器所属的路径
  // 如果应用重新部署，该路径也会有可能改变
  private String submitThreadClassPath;

  /**
   * 无参构造函数，不重载任务超时时间
   */
  public AsynTask() {
  }

  /**
   * 重载超时时间的构造函数，默认超时时间设置
   *
   * @param taskTimeout     超时时长
   * @param taskTimeoutUnit 超时时间计时单位
   */
  public AsynTask(final long taskTimeout, final TimeUnit taskTimeoutUnit) {
    // Delegates to the no-argument constructor, so field defaults, including the generated taskId,
    // are set before the timeout is stored.
    this();
    setTimeout(taskTimeout, taskTimeoutUnit);
  }

  /**
   * 完全重载参数的构造函数，可重载任务ID，不推荐使用此重载，任务ID最好为自动生成可保证其唯一性
   *
   * @param taskId          任务ID
   * @param taskTimeout     超时时长
   * @param taskTimeoutUnit 超时时间计时单位
   */
  public AsynTask(final String taskId, final long taskTimeout, final TimeUnit taskTimeoutUnit) {
    this(taskTimeout, taskTimeoutUnit);
    // Overwrites the generated default id. equals and hashCode use only taskId, so two tasks given
    // the same id are treated as equal.
    this.taskId = taskId;
  }

  /**
   * 获取任务ID
   *
   * @return 任务ID
   */
  public String getTaskId() {
    return taskId;
  }

  /**
   * 设置任务ID
   *
   * @param taskId 任务ID
   */
  public void setTaskId(final String taskId) {
    // Changing the id after the task is stored in a hash-based collection changes its hash,
    // because equals and hashCode depend only on taskId.
    this.taskId = taskId;
  }

  /**
   * 获取任务类型的字符描述
   *
   * @return 任务类型的字符描述
   */
  protected abstract String taskType();

  /**
   * 任务提交前置动作，可设置异步任务唯一标识、超时时间等参数<br/>
   * 强烈建议将AsynTask的子类作为内部类构建在父类内部，避免外部暴露用不上的接口
   *
   * @return true：提交成功；false：提交失败
   */
  public final boolean preSubmit() {
    try {
      LOGGER.debug("[container-asyntask] begin preSubmit");
      // If initContext or doPreSubmit throws, or doPreSubmit returns false, this returns false and
      // leaves the state INITIALIED with submit time -1.
      initContext();
      if (!doPreSubmit()) {
        LOGGER.error("[container-asyntask] pre-submit handling failed.");
        return false;
      }
      LOGGER.debug("[container-asyntask] end preSubmit");
    } catch (Exception e) {
      LOGGER.error("[container-asyntask] execute exception before submit.", e);
      return false;
    }

    // State and submit time are set only after doPreSubmit succeeds, so getWaitTime measures from
    // this point to the start of call.
    asynTaskState = AsynTaskState.SUBMITED;
    submitTimeNanos = System.nanoTime();

    return true;
  }

  /**
   * 提交前真正调用的接口方法，此方法中的异常并不会影响异步线程池继续工作<br/>
   * 此方法可设置超时时间，调用默认的setTimeout，其中应该定义异步任务ID、超时时间等
   *
   * @return true：提交前处理成功；false：提交前处理失败
   * @throws Exception 子类中的异常信息，会统一在preSubmit中被捕获记录
   */
  protected abstract boolean doPreSubmit() throws Exception;

  /**
   * 本方法在submit/提交时调用，主要作用是记录提交线程所在类加载器及加载路径<br/>
   * 目前只考虑1.类加载器有无；2.类加载器能获取到的类根路径有无
   */
  private void initContext() {
    // Captured on the submitting thread; checkContext later installs this loader on whichever pool
    // thread runs the task.
    submitThreadClassLoader = Thread.currentThread().getContextClassLoader();
    if (null != submitThreadClassLoader) {
      try {
        // getResource("") gives the loader's root resource URL. If it returns null, the resulting
        // NullPointerException is caught below and submitThreadClassPath stays null.
        submitThreadClassPath = submitThreadClassLoader.getResource("").getPath();
        LOGGER.debug("[container-asyntask] initContext, current classpath is " + submitThreadClassPath);
      } catch (Throwable t) {
        LOGGER.error("[container-asyntask] initContext error.", t);
      }
    }
  }

  /**
   * 本方法在任务执行时调用，主要作用是校验当前类加载器是否仍存在，且加载的路径是否仍存在<br/>
   * 如果无法获取类加载器，或者加载路径有所变动，均认为已经重新部署过应用，直接返回异步任务无效
   *
   * @return true：提交任务时的类加载器仍存在，且其加载路径不变；false：任务是无效任务，应取消
   */
  private boolean checkContext() {
    // Runs before the null check, so the pool thread's context loader is replaced even when the
    // task is then rejected. A null submit loader installs null.
    Thread.currentThread().setContextClassLoader(submitThreadClassLoader);
    if (null != submitThreadClassLoader) {
      try {
        String currentClassPath = submitThreadClassLoader.getResource("").getPath();
        // StringUtils.equals treats two nulls as equal and a single null as unequal. E.g. a path
        // recorded as /a/classes that now reads /b/classes makes the task invalid.
        boolean isValid = StringUtils.equals(submitThreadClassPath, currentClassPath);
        if (!isValid) {
          LOGGER.error("[container-asyntask] checkContext task " + taskId
              + " is invalid, current classpath is " + currentClassPath
              + ", submit classpath is " + submitThreadClassPath);
        }
        return isValid;
      } catch (Throwable t) {
        LOGGER.error("[container-asyntask] checkContext error.", t);
        return false;
      }
    } else {
      // 提交时没类加载器，直接返回失败
      return false;
    }
  }

  /**
   * 线程池调用此方法处理投递的线程，此方法中的异常并不会影响异步线程池继续工作<ul>
   * <li>Web应用可能重新部署，类加载器以及加载路径都有可能会变化</li>
   * <li>若变化，则直接返回无效</li>
   * <li>若不变化，则执行真正的任务，即doCall()</li></ul>
   *
   * @return 任务执行返回值
   */
  @Override
  public final V call() {
    // 首先要更新状态
    asynTaskState = AsynTaskState.EXECUTED;
    // The begin time is recorded even when the context check rejects the task. In that case the
    // state stays EXECUTED, no finish time is set and the manager is not notified.
    beginTimeNanos = System.nanoTime();

    // 第一步检查任务是否还有效
    if (!checkContext()) {
      LOGGER.error("[container-asyntask] current classpath is invalid, interrupted call.");
      return null;
    }

    // Stays null when doCall throws, so a failed task yields null, the same as a rejected one.
    V taskRet = null;
    try {
      // 第二步执行任务(此方法会调到子类Override的方法中)
      taskRet = doCall();

    } catch (Exception e) {
      LOGGER.error("[container-asyntask] task call exception.", e);
    }

    // 更新结束时间
    asynTaskState = AsynTaskState.COMPLETED;
    finishTimeNanos = System.nanoTime();
    // Reached both after a normal return and after a caught exception from doCall, so the manager
    // hears of every task that passed the context check.
    AsynTaskManager.getInstance().asynTaskCompleted(this);

    return taskRet;
  }

  /**
   * 真正执行的任务方法，有返回值<br/>
   * <b>注意：</b>用户实现代码中不应该有System.exit之类的代码，这样会导致整个容器退出
   *
   * @return 任务执行返回
   * @throws Exception 子类中的异常信息，会统一在call中被捕获记录
   */
  protected abstract V doCall() throws Exception;

  /**
   * 取消后调用此方法，此方法中的异常并不会影响异步线程池继续工作<br/>
   * 本方法是通知用户任务不再执行了
   */
  public final void postCancel() {
    // Set in every case, so a task cancelled after completion moves from COMPLETED to CANCELED,
    // and getExecuteTime then measures up to the cancel time.
    asynTaskState = AsynTaskState.CANCELED;
    cancelTimeNanos = System.nanoTime();

    // 第一步检查任务是否还有效
    if (!checkContext()) {
      LOGGER.error("[container-asyntask] current classpath is invalid, interrupted postCancel.");
      // A rejected cancel keeps the CANCELED state and the cancel time set above.
      return;
    }

    try {
      // 第二步执行取消方法(此方法会调到子类Override的方法中)
      doPostCancel();

    } catch (Exception e) {
      LOGGER.error("[container-asyntask] execute exception after cancel.", e);
    }
  }

  /**
   * 真正执行的取消方法，不允许有返回值<br/>
   * <br/>
   * <b>注意：</b>用户实现代码中不应该有System.exit之类的代码，这样会导致整个容器退出
   *
   * @throws Exception 子类中的异常信息，会统一在postCancel中被捕获记录
   */
  protected abstract void doPostCancel() throws Exception;

  /**
   * 保持任务存活，例如保持认证连接不断开
   */
  public final void keepAlive() {
    // 第一步检查任务是否还有效
    if (!checkContext()) {
      LOGGER.error("[container-asyntask] current classpath is invalid, interrupted keepAlive.");
      return;
    }

    // keepAlive changes no state or timestamps; it only makes doKeepAlive depend on the context
    // check.
    try {
      // 第二步执行保活方法(此方法会调到子类Override的方法中)
      doKeepAlive();

    } catch (Exception e) {
      LOGGER.error("[container-asyntask] keep task alive exception.", e);
    }
  }

  /**
   * 真正执行的保活方法，此方法中的异常并不会影响异步线程池继续工作
   *
   * @throws Exception 子类中的异常信息，会统一在keepAlive中被捕获记录
   */
  protected abstract void doKeepAlive() throws Exception;

  /**
   * 获取任务提交到线程池的时刻，单位=纳秒
   *
   * @return 任务提交到线程池的时刻，单位=纳秒
   */
  public final long getSubmitTime() {
    return submitTimeNanos;
  }

  /**
   * 获取任务的超时时间，单位=纳秒
   *
   * @return 任务的超时时间，单位=纳秒
   */
  public final long getTimeout() {
    if (taskTimeout > 0 && null != taskTimeoutUnit) {
      // For example setTimeout(5, TimeUnit.SECONDS) gives 5,000,000,000. A zero or negative
      // length, or a null unit, gives -1.
      return taskTimeoutUnit.toNanos(taskTimeout);
    }
    return ILLEGAL_STATE_NANOS;
  }

  /**
   * 设置任务的超时时间，可在doPreSubmit()中提前调用
   *
   * @param taskTimeout     超时时长
   * @param taskTimeoutUnit 超时时间计时单位
   */
  public final void setTimeout(final long taskTimeout, final TimeUnit taskTimeoutUnit) {
    // Not validated here; getTimeout checks the values when they are read.
    this.taskTimeout = taskTimeout;
    this.taskTimeoutUnit = taskTimeoutUnit;
  }

  /**
   * 获取任务的等待时间，单位=纳秒<br/>
   *
   * @return 已经开始执行的任务返回从提交到开始执行的时长，单位=纳秒;否则返回负值
   */
  public final long getWaitTime() {
    // 系统运行时间不会超过Long.Max/1000/1000/1000/60/60/24/365=292年，故此处不检查溢出
    if (asynTaskState.ordinal() < AsynTaskState.EXECUTED.ordinal()) {
      // Compares enum ordinals, so every state declared before EXECUTED yields -1.
      return ILLEGAL_STATE_NANOS;
    }
    // Example: a task submitted at 1,000 ns and started at 4,500 ns gives 3,500.
    return beginTimeNanos - submitTimeNanos;
  }

  /**
   * 获取任务的执行时间，单位=纳秒<br/>
   * 本方法可计算两类时间：
   * 1.任务执行正常完成，返回执行时长
   * 2.任务被取消，返回从开始执行到取消的时长<br/>
   *
   * @return 已经完成或取消的任务返回执行时长，单位=纳秒；否则返回负值
   */
  public final long getExecuteTime() {
    if (AsynTaskState.COMPLETED == asynTaskState) {
      // E.g. begin at 2,000 ns and finish at 9,000 ns gives 7,000.
      return finishTimeNanos - beginTimeNanos;
    } else if (AsynTaskState.CANCELED == asynTaskState && ILLEGAL_STATE_NANOS != beginTimeNanos) {
      // A task cancelled before call ran has no begin time and gets -1 below.
      return cancelTimeNanos - beginTimeNanos;
    }
    return ILLEGAL_STATE_NANOS;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only taskId feeds the hash, matching equals; a null id hashes to 31.
    result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    AsynTask other = (AsynTask) obj;
    if (taskId == null) {
      if (other.taskId != null) {
        return false;
      }
    } else if (!taskId.equals(other.taskId)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Timestamps are left out; only the id and state are printed.
    StringBuilder sb = new StringBuilder();
    sb.append("{taskId:").append(taskId)
        .append(", asynTaskState:").append(asynTaskState)
        .append("}");
    return sb.toString();
  }

}
