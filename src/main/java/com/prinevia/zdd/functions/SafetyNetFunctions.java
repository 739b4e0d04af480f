package com.prinevia.zdd.functions;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.prinevia.zdd.ZDD;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

/**
 * SafetyNet attestation for the rules: asks Google Play services to attest the device for a
 * nonce and returns the signed statement.
 */
public class SafetyNetFunctions extends JsonArgReader {

    /** Default wait for the attestation, in milliseconds. */
    private static final long ATTEST_TIMEOUT_MS = 30000;

    public SafetyNetFunctions(Context context) {
        super(context);
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(51, new SFunctionRunner(this));
    }

    /**
     * [nonce (Base64), API key, timeoutMs] → the JWS attestation statement. Throws when the
     * attestation fails or does not finish in time.
     */
    static Object runAttest(SafetyNetFunctions target, JSONArray args) {
        byte[] nonce = Base64.decode(target.optString(args, 0), Base64.DEFAULT);
        long timeout = args.optLong(2, ATTEST_TIMEOUT_MS);
        AtomicBoolean done = new AtomicBoolean(false);
        Task<SafetyNetApi.AttestationResponse> task =
                SafetyNet.getClient(target.context).attest(nonce, target.optString(args, 1));
        // The listener runs on the thread that completes the task, so no Looper is needed here.
        task.addOnCompleteListener(Runnable::run, new FlagCompletionListener(done));
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (done) {
            while (!done.get()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("SafetyNet attestation timed out");
                }
                try {
                    done.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (!task.isSuccessful()) {
            throw new RuntimeException("SafetyNet attestation failed: " + task.getException());
        }
        return task.getResult().getJwsResult();
    }

    /** Marks the attestation done and wakes runAttest. */
    static void signalComplete(AtomicBoolean flag, Task task) {
        synchronized (flag) {
            flag.set(true);
            flag.notifyAll();
        }
    }
}
