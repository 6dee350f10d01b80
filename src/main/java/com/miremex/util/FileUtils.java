package com.miremex.util;

import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * The path relative to the base folder, e.g. base /a/b and path /a/c/d.txt give ../c/d.txt.
     */
    public static String getRelativePath(String base, String path) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        return basePath.relativize(basePath.resolve(path).normalize()).toString();
    }
}
