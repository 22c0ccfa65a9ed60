/* Stand-in for the Tencent cloud upload SDK's task type: holds the task state type of the listener. */
package com.tencent.upload.task;

public interface ITask {

    // The stand-in reports no state changes, so no states are needed
    enum TaskState {
    }
}
