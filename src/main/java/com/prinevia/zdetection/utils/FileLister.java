package com.prinevia.zdetection.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of one folder whose names match the patterns: an exact name, or "*.ext" for
 * every name ending in ".ext".
 */
public class FileLister {
    private final File folder;
    private final String[] patterns;

    public FileLister(File folder, String[] patterns) {
        this.folder = folder;
        this.patterns = patterns;
    }

    public List<File> listFiles() {
        List<File> found = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return found;
        }
        for (File file : files) {
            if (file.isFile() && matches(file.getName())) {
                found.add(file);
            }
        }
        return found;
    }

    private boolean matches(String name) {
        for (String pattern : patterns) {
            if (pattern.startsWith("*") ? name.endsWith(pattern.substring(1)) : name.equals(pattern)) {
                return true;
            }
        }
        return false;
    }
}
