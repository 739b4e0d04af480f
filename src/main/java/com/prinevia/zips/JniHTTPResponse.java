/*
 * Carries the result of an HTTP exchange: status, headers, body, exception text, certificate bytes
 * and their hash, and a whitelist flag. The fields are package-private and there are no setters,
 * so they are written directly. Each getter returns one field and also steps the shared static
 * counters pendingState and stateCounter. The parity of the new value picks either the plain
 * return or a branch through a null reference.
 */
package com.prinevia.zips;

public class JniHTTPResponse {

    // Parity counters; some getters fault on purpose.
    private static int pendingState = 1;
    private static int stateCounter = 0;
    /**
     * Defaults hold until a caller assigns the fields: status 0, references null, flag false.
     */
    int status = 0;
    String[] headers = null;
    byte[] body = null;
    String exception = null;
    byte[] cert = null;
    String hashCert = null;
    boolean hasWhitelistCert = false;

    public byte[] getBody() {
        int state = stateCounter;
        // This equals stateCounter + 113. An odd result (113 from 0) makes the ternary 0, so the
        // first branch returns plainly.
        int step = (state & 113) + (state | 113);
        pendingState = step % 128;
        byte[] result;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            result = this.body;
        } else {
            result = this.body;
            ((JniHTTPResponse) null).superHashCode();
        }
        int nextStep = stateCounter + 69;
        pendingState = nextStep % 128;
        int parity = nextStep % 2;
        return result;
    }

    public byte[] getCert() {
        int state = stateCounter;
        // This equals state + 83. An odd step (83 from 0) maps to 1 and takes the else branch; an
        // even step takes the null call.
        int step = (state ^ 83) + ((state & 83) << 1);
        pendingState = step % 128;
        byte[] result;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            result = this.cert;
            ((JniHTTPResponse) null).superHashCode();
        } else {
            result = this.cert;
        }
        return result;
    }

    public String getException() {
        int state = pendingState;
        int step = ((state | 19) << 1) - (state ^ 19);
        stateCounter = step % 128;
        int parity = step % 2;
        String result = this.exception;
        // Equals pendingState + 111. From 1 it gives 112, which is even, so the null-array line is
        // skipped.
        int nextStep = pendingState + 112 - 1;
        stateCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    public String getHashCert() {
        int state = stateCounter;
        int step = (state ^ 83) + ((state & 83) << 1);
        pendingState = step % 128;
        int parity = step % 2 == 0 ? 0 : 1;
        String result = this.hashCert;
        // Only an even step, where state + 83 is even, reaches the null-array line.
        if (parity == 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    public String[] getHeaders() {
        int state = pendingState;
        int step = (state & 33) + (state | 33);
        stateCounter = step % 128;
        int parity = step % 2;
        String[] result = this.headers;
        int nextState = pendingState;
        // Equals pendingState + 59. From 1 it gives 60, which is even, so the ternary yields 1 and
        // the check is false.
        int nextStep = (nextState ^ 59) + ((nextState & 59) << 1);
        stateCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    public int getStatus() {
        int step = stateCounter + 91;
        pendingState = step % 128;
        int parity = step % 2;
        int result = this.status;
        int nextState = pendingState;
        // From stateCounter 0: pendingState becomes 91, then nextStep = 91 + 59 = 150. That is
        // even and maps to 37, so the division is skipped.
        int nextStep = (nextState ^ 59) + ((nextState & 59) << 1);
        stateCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 86 : 37) != 37) {
            int trap = 12 / 0;
        }
        return result;
    }

    public boolean isHasWhitelistCert() {
        int state = stateCounter;
        // Equals state + 11. An odd result (11 from 0) maps to 34 and takes the plain branch.
        int step = ((state | 11) << 1) - (state ^ 11);
        pendingState = step % 128;
        boolean result;
        if ((step % 2 == 0 ? 37 : 34) != 37) {
            result = this.hasWhitelistCert;
        } else {
            result = this.hasWhitelistCert;
            ((JniHTTPResponse) null).superHashCode();
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
