package org.ixvanix.appfw.resourcecutter;

import java.io.File;
import java.util.List;

class Utils {
    /**
     * Collect all filenames under baseDir
     *
     * @param list        [in/out]
     * @param baseDir [in]
     */
    static void getFileList(final List<String> list, final File baseDir) {
        if (baseDir.isDirectory()) {
            for (File f : baseDir.listFiles()) {
                if (f.isDirectory()) {
                    getFileList(list, f);
                } else {
                    list.add(f.getAbsolutePath());
                }
            }
        }
    }
}
