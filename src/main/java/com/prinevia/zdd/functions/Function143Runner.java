package com.prinevia.zdd.functions;

/**
 * Function 143: the Base64 SHA-256 digest of a text (HashFileFunctions.callSha256).
 */
class Function143Runner extends Sha256RequestAdapter {
    public Function143Runner(HashFileFunctions target) {
        super(target);
    }
}
