/*
 * Holds the compile-time version constants: major, minor, build id, flavor and release flag.
 */
package com.prinevia.config;

public class Version {
    public final static String VERSION_MAJOR = "4";
    public final static String VERSION_MINOR = "17.1";
    public final static String VERSION_BUILDID = "13023";
    public final static String VERSION_FLAVOR = "Multi";
    public final static Boolean IS_RELEASE_VER = true;
}
