package com.prinevia.zdd.functions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Completion callback for a Play services Task; hands the shared flag and the finished task to
 * SafetyNetFunctions.signalComplete.
 */
class FlagCompletionListener implements OnCompleteListener {
    private final AtomicBoolean flag;

    public FlagCompletionListener(AtomicBoolean checker) {
        flag = checker;
    }

    @Override
    public void onComplete(Task task) {
        SafetyNetFunctions.signalComplete(flag, task);
    }
}
