package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts every file except those whose extension is in a comma separated list (e.g. "log,txt");
 * folders are always accepted. Extensions are compared without case.
 */
public class ExtensionAwareFilenameFilter implements FilenameFilter {

    private final Set<String> excludedExtensions = new HashSet<String>();

    public ExtensionAwareFilenameFilter(String excludeExtensions) {
        if (excludeExtensions != null) {
            for (String extension : excludeExtensions.split(",")) {
                if (!extension.trim().isEmpty()) {
                    excludedExtensions.add(extension.trim().toLowerCase());
                }
            }
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        if (new File(dir, name).isDirectory()) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || !excludedExtensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
