package com.zennomex.fashion.util.crop;

import java.util.concurrent.ExecutionException;

/**
 * Assume this task can be canceled.
 */
public interface Cancelable<T> {
    /**
     * This method request cancellation for the task
     * @return    Whether the task can be canceled
     */
    boolean requestCancel();

    /**
     * Wait until the task is executed with or without cancel.
     */
    void await() throws InterruptedException;

    /**
     * Wait until the task is executed with or without cancel, and return
     * the result of the task.
     */
    T get() throws InterruptedException, ExecutionException;
}
