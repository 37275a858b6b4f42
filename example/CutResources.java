import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixvanix.appfw.resourcecutter.ResourceCutter;

/**
 * Prints the DPIs a base folder offers, then the files to keep for one DPI name, sorted.
 * Usage: java -cp target/classes example/CutResources.java DIR DPI
 */
public class CutResources {
    /**
     * args[0] is the base folder holding res.xml and args[1] a DPI name.
     */
    public static void main(String[] args) throws Exception {
        ResourceCutter cutter = new ResourceCutter(args[0]);
        System.out.println("Available DPIs: " + cutter.getAvailableDpi());
        // getValidFiles returns a set, so it is copied into a list to be sorted.
        List<String> files = new ArrayList<String>(cutter.getValidFiles(
                new String[] {ResourceCutter.FEATURE_DPI}, new String[] {args[1]}));
        Collections.sort(files);
        for (String file : files) {
            System.out.println(file);
        }
    }
}
