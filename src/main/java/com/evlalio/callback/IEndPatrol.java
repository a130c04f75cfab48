/*
 * Callback pair reporting whether ending a patrol succeeded or failed.
 */
package com.evlalio.callback;

public interface IEndPatrol {
    void endPatrolSuccess();
    void endPatrolFail(String error);
}
