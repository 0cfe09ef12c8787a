/*
 * Callback with three outcomes: failure, another problem with a message, or success with content.
 */
package com.zallenor.asuswebstorage.callback;

public interface TaskCallback {
	 void taskFail(Object taskResult);
	 void taskOtherProblem(Object taskResult, Object message);
	 void taskSuccess(Object taskResult, Object content);
}
