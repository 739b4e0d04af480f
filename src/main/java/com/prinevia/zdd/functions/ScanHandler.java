package com.prinevia.zdd.functions;

/**
 * Function 166: an HTTP request returning status, headers and body (NetFunctions.handleHttpRequestFull).
 */
class ScanHandler extends HttpRequestFullAdapter {
    public ScanHandler(NetFunctions target) {
        super(target);
    }
}
