/*
 * Stand-in for the obfuscator's hidden class and string decoder, which comes with the obfuscator
 * and not with the app's sources. It decodes nothing: every lookup finds no class.
 */
package com.prinevia;

public class ResourceDecoder {

    public static Object decodeClass(char key, int offset, int length) {
        return null;
    }

    public static Object resolve(char key, int offset, int length) {
        return null;
    }
}
