package com.prinevia.zdd.functions;

/**
 * Function 5: the local UDP port check (NetFunctions.runNetFunction).
 */
class RFunctionAdapter extends NetFunctionAdapter {
    public RFunctionAdapter(NetFunctions target) {
        super(target);
    }
}
