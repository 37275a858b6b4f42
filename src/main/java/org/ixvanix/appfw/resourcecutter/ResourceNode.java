/*
 * One res.xml entry: a group (folder and type) or a node (folder, type and selected attributes).
 * getScore rates a node against a feature map, and getPath, addIds and isExceptable map between
 * the folder and absolute file paths under a base directory that ends in a separator.
 */
package org.ixvanix.appfw.resourcecutter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ResourceNode {
    /**
     * Must equal ResourceCutter's language key, since both share the features map.
     */
    private static final String FEATURE_LANGUAGE = "feature-language";

    private static final String ATTR_SCREEN_DPI = "screen-dpi";
    private static final String ATTR_SCREEN_DPI_RANGE = "screen-dpi-range";
    private static final String ATTR_LANGUAGE = "language";

    /**
     * getScore adds a DPI or range weight plus the language weight; a node matching both scores
     * 110000.
     */
    private static final int WEIGHT_SCREEN_DPI = 10000;
    private static final int WEIGHT_SCREEN_DPI_RANGE = 10000;
    private static final int WEIGHT_SCREEN_BPP = 1000;
    private static final int WEIGHT_SCREEN_WIDTH_RANGE = 100;
    private static final int WEIGHT_SCREEN_LARGE = 10;
    private static final int WEIGHT_PLATFORM_VERSION = 1000000;
    /**
     * Ten times the DPI weight, so a language match outranks a DPI match.
     */
    private static final int WEIGHT_LANGUAGE = 100000;

    /**
     * Set by ResourceHandler and compared with the requested type in ResourceCutter.getFile.
     */
    static final int RES_TYPE_IMAGE = 0;
    static final int RES_TYPE_LAYOUT = 1;
    static final int RES_TYPE_SOUND = 2;
    static final int RES_TYPE_BIN = 3;

    private final String mFolder;
    private final int mType;
    /**
     * Groups have no attribute map and always score 0.
     */
    final boolean mIsGroup;
    /**
     * Null for groups, which getLanguage and getDpi guard against.
     */
    private Map<String, String> mAttributes; // only used in node


    ResourceNode(final String folder, final int type) {
        mFolder = folder;
        mType = type;
        mIsGroup = true;
    }

    ResourceNode(final String folder, final int type, final Map<String, String> attr) {
        mFolder = folder;
        mType = type;
        mIsGroup = false;
        mAttributes = attr;
    }

    int getType() {
        return mType;
    }

    String getLanguage() {
        if (mIsGroup) {
            return null;
        }
        return mAttributes.get(ATTR_LANGUAGE);
    }

    /**
     *
     * @param features
     * @return -1 for error or exceptable
     */
    long getScore(final Map<String, String> features) {
        String val = null;
        long score = 0;
        if (mIsGroup) {
            return 0;
        }

        // DPI
        if ((val = mAttributes.get(ATTR_SCREEN_DPI)) != null) {
            int dpi = Integer.parseInt(val);
            String val2 = features.get(ResourceCutter.FEATURE_DPI);
            if (val2 != null) {
                int dpi2 = Integer.parseInt(val2);
                if (dpi != dpi2) {
                    return -1;
                }
            }
            score += WEIGHT_SCREEN_DPI;
        } else if ((val = mAttributes.get(ATTR_SCREEN_DPI_RANGE)) != null) {
            // range start and end are the second and fourth words
            String[] strs = val.split(" ");
            // A range of fewer than four words throws ArrayIndexOutOfBoundsException, and
            // non-numeric words throw NumberFormatException.
            int dpiFrom = Integer.parseInt(strs[1]);
            int dpiTo = Integer.parseInt(strs[3]);
            String val2 = features.get(ResourceCutter.FEATURE_DPI);
            if (val2 != null) {
                int dpi = Integer.parseInt(val2);
                // Both range ends are inclusive.
                if (dpi < dpiFrom || dpi > dpiTo) {
                    return -1;
                }
            }
            score += WEIGHT_SCREEN_DPI_RANGE;
        }

        // Language
        if ((val = mAttributes.get(ATTR_LANGUAGE)) != null) {
            String val2 = features.get(FEATURE_LANGUAGE);
            // With no language feature, any language passes and still adds the weight.
            if (val2 != null && !val.equals(val2)) {
                return -1;
            }
            score += WEIGHT_LANGUAGE;
        }

        return score;
    }

    /**
     * Collect all filenames under folder and add them to map
     *
     * @param map [in/out]
     */
    void addIds(Map<String, InputData> map, String baseDir) {
        List<String> fileList = new LinkedList<String>();
        // A missing folder yields an empty list, adding no ids.
        Utils.getFileList(fileList,
                new File(baseDir + mFolder));
        // The file list holds absolute, normalized paths, so the prefix takes the same form.
        String prefix = new File(baseDir + mFolder).getAbsolutePath() + File.separatorChar;

        for (String str : fileList) {
            // Example: base "/b/", folder "img", file "/b/img/hd/a.png" gives id "hd/a.png".
            String id = str.substring(prefix.length());
            map.put(id, new InputData(mType, id));
        }
    }

    boolean isExceptable(String filename, String baseDir) {
        String prefix = new File(baseDir + mFolder).getAbsolutePath() + File.separatorChar;
        // The trailing separator keeps folder "img2" from matching prefix "img".
        return !filename.startsWith(prefix);
    }

    String getPath(String baseDir, String id) {
        // Called with an empty id to get the folder path itself.
        return new File(baseDir + mFolder + File.separatorChar + id)
                .getAbsolutePath();
    }

    // Only used to list the available DPIs
    int getDpi() {
        String val = null;
        // Returns -1 for groups and DPI-free nodes, which getAvailableDpi skips.
        int dpi = -1;
        if (mAttributes != null) {
            if ((val = mAttributes.get(ATTR_SCREEN_DPI)) != null) {
                dpi = Integer.parseInt(val);
            } else if ((val = mAttributes.get(ATTR_SCREEN_DPI_RANGE)) != null) {
                // range start is the second word
                String[] strs = val.split(" ");
                dpi = Integer.parseInt(strs[1]);
            }
        }
        return dpi;
    }
}
