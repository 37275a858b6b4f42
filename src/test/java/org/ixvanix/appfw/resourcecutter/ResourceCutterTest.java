/*
 * Tests ResourceCutter against a small resource tree built in a fresh temporary folder, with a
 * res.xml that describes image and sound groups. Each cutter is built from the folder's root path.
 * Its results are compared as sets of absolute paths, so order does not matter. The tests cover
 * which files a DPI keeps, which DPIs the tree offers, and which exceptions bad input raises.
 */
package org.ixvanix.appfw.resourcecutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceCutterTest {
    /**
     * The image group has three variant folders, one tagged with an exact DPI, one with a DPI
     * range and one with a language; the sound group has none.
     */
    private static final String RES_XML = "<res>"
            + "<group-image folder=\"img\">"
            + "<node folder=\"img/hdpi\" screen-dpi=\"320\"/>"
            + "<node folder=\"img/ldpi\" screen-dpi-range=\"from 0 to 240\"/>"
            + "<node folder=\"img/ko\" language=\"ko\"/>"
            + "</group-image>"
            + "<group-sound folder=\"snd\"/>"
            + "</res>";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * Returns the temporary root rather than the file written, so writing res.xml yields the base
     * folder to pass to the constructor.
     */
    private String write(final String path, final String text) throws IOException {
        File file = new File(mTemp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return mTemp.getRoot().getPath();
    }

    /**
     * Absolute paths match the form in which the test expects getValidFiles to name files.
     */
    private Set<String> paths(final String... names) {
        Set<String> set = new HashSet<String>();
        for (String name : names) {
            set.add(new File(mTemp.getRoot(), name).getAbsolutePath());
        }
        return set;
    }

    /**
     * Each file holds its own name as text; notes.txt lies outside every group.
     */
    private ResourceCutter sample() throws Exception {
        for (String name : new String[] { "img/a.png", "img/b.png", "img/hdpi_bg.png",
                "img/hdpi/a.png", "img/ldpi/a.png", "img/ko/a.png", "snd/s.ogg", "notes.txt" }) {
            write(name, name);
        }
        return new ResourceCutter(write("res.xml", RES_XML));
    }

    private Set<String> cut(final ResourceCutter cutter, final String dpi) {
        return cutter.getValidFiles(new String[] { ResourceCutter.FEATURE_DPI },
                new String[] { dpi });
    }

    @Test
    public void cutsToDevice() throws Exception {
        ResourceCutter cutter = sample();
        // Every DPI keeps these, plus the one variant of a.png that it picks.
        String[] common = { "img/b.png", "img/hdpi_bg.png", "img/ko/a.png", "snd/s.ogg",
                "notes.txt", "res.xml" };
        // Each pair is a DPI name and the a.png variant it should keep; the default DPI falls back
        // to the group's own folder.
        String[][] cases = { { ResourceCutter.VALUE_HDPI, "img/hdpi/a.png" },
                { ResourceCutter.VALUE_LDPI, "img/ldpi/a.png" },
                { ResourceCutter.VALUE_DEFAULT_DPI, "img/a.png" } };
        for (String[] c : cases) {
            Set<String> expected = paths(common);
            expected.addAll(paths(c[1]));
            assertEquals(c[0], expected, cut(cutter, c[0]));
        }
        // A folder written with a trailing separator names its files the same way.
        Set<String> hdpi = cut(cutter, ResourceCutter.VALUE_HDPI);
        // This overwrites res.xml in the same root, so the files stay as they were and only the
        // group folder gains a trailing slash.
        cutter = new ResourceCutter(write("res.xml", RES_XML.replace("\"img\"", "\"img/\"")));
        assertEquals(hdpi, cut(cutter, ResourceCutter.VALUE_HDPI));
    }

    @Test
    public void listsAvailableDpi() throws Exception {
        assertEquals(new HashSet<String>(Arrays.asList(ResourceCutter.VALUE_LDPI,
                ResourceCutter.VALUE_HDPI, ResourceCutter.VALUE_DEFAULT_DPI)),
                sample().getAvailableDpi());
    }

    @Test
    public void refusesBadInput() throws Exception {
        try {
            new ResourceCutter(null);
            fail("null base folder");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Nothing has been written to this test's fresh root yet, so it has no res.xml.
            new ResourceCutter(mTemp.getRoot().getPath());
            fail("no res.xml");
        } catch (IOException expected) {
        }
        try {
            new ResourceCutter(write("res.xml", "<res><group-image"));
            fail("malformed res.xml");
        } catch (ParserConfigurationException expected) {
        }
        ResourceCutter cutter = sample();
        try {
            // The feature and value arrays are paired by index, so their lengths must match.
            cutter.getValidFiles(new String[] { ResourceCutter.FEATURE_DPI }, new String[0]);
            fail("mismatched arrays");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // This name is not among the three DPIs that listsAvailableDpi expects.
            cut(cutter, "tvdpi");
            fail("unknown DPI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
