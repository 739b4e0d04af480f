package com.prinevia.zdd.functions;

/**
 * Function 7: the server certificate chain of a URL, as PEM (NetFunctions.runFetch).
 */
class AttestHandler extends FetchAdapter {
    public AttestHandler(NetFunctions target) {
        super(target);
    }
}
