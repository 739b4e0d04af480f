/*
 * Stand-in for the Samsung Knox SDK's FirewallResponse (not served by any registry): the result
 * of one firewall operation.
 */
package com.samsung.android.knox.net.firewall;

public class FirewallResponse {

    public enum Result { SUCCESS, FAILED }

    private final Result result;

    FirewallResponse(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
