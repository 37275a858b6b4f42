/*
 * Reads res.xml from the base directory with a SAX reader into the ResourceNode list held by a
 * ResourceHandler, then answers which files to keep for a requested feature set. getValidFiles
 * builds the feature map and id map as instance state, and getFile, addIds and the language loop
 * read that state, so those helpers work only inside a getValidFiles call. Files outside every
 * group and node folder are kept as they are. For each id found under any folder and each language
 * (plus "x"), getFile picks the highest-scoring existing file of that id's type. getAvailableDpi
 * maps the DPI values in res.xml to the named buckets callers may request.
 */
package org.ixvanix.appfw.resourcecutter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ResourceCutter {
    /**
     * Must equal the key ResourceNode.getScore reads the language from, since both sides share the
     * features map.
     */
    private static final String FEATURE_LANGUAGE = "feature-language";
    private static final String XML_FILE = "res.xml";

    public static final String FEATURE_DPI = "feature-dpi";
    public static final String VALUE_LDPI = "ldpi";
    public static final String VALUE_MDPI = "mdpi";
    public static final String VALUE_HDPI = "hdpi";
    public static final String VALUE_XHDPI = "xhdpi";
    public static final String VALUE_XXHDPI = "xxhdpi";
    /**
     * Maps to "-1", so nodes with a screen-dpi other than -1 score -1, and ranges starting at 0 or
     * more reject it; only DPI-free nodes and groups stay eligible.
     */
    public static final String VALUE_DEFAULT_DPI = "default_hdpi";

    /**
     * Each number falls inside the bucket getAvailableDpi uses for the same name: 200 ≤ 240, 260
     * in 241–300, 320 in 301–380, 400 in 381–480, 500 in 481–600. A node with an exact screen-dpi
     * matches only when it equals this number.
     */
    private static final String VALUE_LDPI_DEFAULT = "200";
    private static final String VALUE_MDPI_DEFAULT = "260";
    private static final String VALUE_HDPI_DEFAULT = "320";
    private static final String VALUE_XHDPI_DEFAULT = "400";
    private static final String VALUE_XXHDPI_DEFAULT = "500";
    private static final String VALUE_DEFAULT_DPI_DEFAULT = "-1";

    /**
     * Absolute path ending in a separator, so a folder name can be appended directly.
     */
    private final String mBaseDir;
    private Map<String, String> mFeatures;
    /**
     * Keyed by relative id; the same id in two folders keeps the entry from the later node in
     * document order.
     */
    private Map<String, InputData> mInputMap; // <id, InputData>

    private ResourceHandler mHandler;

    /**
     * Among nodes of the given type with a non-negative score, keeps the existing file
     * baseDir/folder/id with the highest score; strict > means ties keep the earlier node.
     * Example: a group (score 0) and a hdpi node (score 10000) both holding the id give the node's
     * file.
     */
    private String getFile(final int type, final String id) {
        String file = null;
        List<ResourceNode> nodes = mHandler.getOutput();
        // Starting at -1 lets a score-0 group or attribute-free node be selected.
        long maxScore = -1;
        ResourceNode selectedNode = null;
        for (ResourceNode node : nodes) {
            if (node.getType() != type) {
                continue;
            }

            long score = node.getScore(mFeatures);
            if (score < 0) {
                continue;
            }

            File out = new File(node.getPath(mBaseDir, id));
            if (out.exists() && score > maxScore) {
                file = out.getAbsolutePath();
                maxScore = score;
                selectedNode = node;
            }
        }

        // Remove groups if they are included in output
        if (file != null && selectedNode != null && selectedNode.mIsGroup) {
            // When a group won, its file is dropped if it lies inside any node folder. Example:
            // group "img", node "img/hdpi", id "hdpi/a.png" gives base/img/hdpi/a.png, which
            // starts with base/img/hdpi/, so null is returned. getPath with an empty id yields the
            // folder path itself.
            for (ResourceNode node : nodes) {
                if (node.mIsGroup) {
                    continue;
                }
                // The trailing separator keeps a node folder from matching a sibling file whose
                // name merely starts with it.
                if (file.startsWith(node.getPath(mBaseDir, "") + File.separatorChar))
                {
                    return null;
                }
            }
        }

        return file;
    }

    /**
     *
     * @return This returns the path of files which will not be excluded from output
     */
    private List<String> getExceptableFiles() {
        List<String> fileList = new LinkedList<String>();
        List<String> entireFileList = new LinkedList<String>();
        // Walks the whole base directory, so res.xml itself is kept unless some folder contains
        // it.
        Utils.getFileList(entireFileList, new File(mBaseDir));
        for (String str : entireFileList) {
            if (isExceptable(str)) {
                fileList.add(str);
            }
        }
        return fileList;
    }

    /**
     *
     * @return Return source language which is used in nodes
     */
    private Set<String> getAllLanguages() {
        // Groups report null and are skipped, so only node language attributes appear.
        Set<String> set = new HashSet<String>();
        String lan = null;
        List<ResourceNode> nodes = mHandler.getOutput();
        for (ResourceNode node : nodes) {
            if ((lan = node.getLanguage()) != null) {
                set.add(lan);
            }
        }
        return set;
    }

    private boolean isExceptable(final String fileName) {
        List<ResourceNode> nodes = mHandler.getOutput();
        for (ResourceNode node : nodes) {
            // A file is kept only if it is outside every folder; an empty node list keeps every
            // file.
            if (!node.isExceptable(fileName, mBaseDir)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extract input id list. To find correct resources, id list is necessary
     */
    private void addIds() {
        List<ResourceNode> nodes = mHandler.getOutput();
        for (ResourceNode node : nodes) {
            // Ids are paths relative to each node's folder, so the same relative name under
            // several folders collapses into one entry.
            node.addIds(mInputMap, mBaseDir);
        }
    }

    public ResourceCutter(final String baseDir) throws ParserConfigurationException, IOException {
        if (baseDir == null) {
            throw new IllegalArgumentException("baseDir == null");
        }
        File file = new File(baseDir);
        // Trailing separator lets ResourceNode append folder names with plain concatenation.
        mBaseDir = file.getAbsolutePath() + File.separator;

        FileReader r = null;
        XMLReader xr;
        try {
            xr = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The handler's node list outlives parsing and every later query reads it.
            mHandler = new ResourceHandler();
            xr.setContentHandler(mHandler);
            // A missing res.xml surfaces as FileNotFoundException, an IOException the constructor
            // declares.
            r = new FileReader(mBaseDir + XML_FILE);
            xr.parse(new InputSource(r));
        } catch (SAXException e) {
            // Any SAX parse error is reported as ParserConfigurationException with the message
            // "Invalid xml".
            throw new ParserConfigurationException("Invalid xml");
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return list of files which are valid for the given features and values.
     * Parameters should follow the format of each resource type in res.xml
     *
     * @param features
     * @param values Corresponding values of each feature.
     * @return The set of files to be included in output
     */
    public Set<String> getValidFiles(final String[] features, final String[] values) {
        // Features and values are paired by index.
        if (features.length != values.length) {
            throw new IllegalArgumentException("features.length != values.length");
        }

        // Fresh maps per call, so nothing carries over from a previous call.
        mFeatures = new HashMap<String, String>();
        mInputMap = new HashMap<String, InputData>();
        int vi = 0;
        for (String str : features) {
            // A feature repeated in the array keeps its last value.
            mFeatures.put(str, values[vi++]);
        }
        // The named DPI becomes a number because getScore parses it with Integer.parseInt.
        // Example: "hdpi" becomes 320, which a range whose second and fourth words are 301 and 380
        // accepts. Any other name throws.
        String valDpi = mFeatures.get(FEATURE_DPI);
        if (valDpi != null) {
            if (VALUE_LDPI.equals(valDpi)) {
                mFeatures.put(FEATURE_DPI, VALUE_LDPI_DEFAULT);
            } else if (VALUE_MDPI.equals(valDpi)) {
                mFeatures.put(FEATURE_DPI, VALUE_MDPI_DEFAULT);
            } else if (VALUE_HDPI.equals(valDpi)) {
                mFeatures.put(FEATURE_DPI, VALUE_HDPI_DEFAULT);
            } else if (VALUE_XHDPI.equals(valDpi)) {
                mFeatures.put(FEATURE_DPI, VALUE_XHDPI_DEFAULT);
            } else if (VALUE_XXHDPI.equals(valDpi)) {
                mFeatures.put(FEATURE_DPI, VALUE_XXHDPI_DEFAULT);
            } else if (VALUE_DEFAULT_DPI.equals(valDpi)) {
                mFeatures.put(FEATURE_DPI, VALUE_DEFAULT_DPI_DEFAULT);
            } else {
                throw new IllegalArgumentException("Invalid DPI");
            }
        }

        Set<String> set = new HashSet<String>();
        set.addAll(getExceptableFiles());
        // Must run after the feature map is built and before the language loop, which iterates the
        // ids it collects.
        addIds();
        Collection<InputData> val = mInputMap.values();

        Set<String> lans = getAllLanguages();
        String lan = null;
        // Nodes with a language attribute reject "x" unless their language is "x", so this pass
        // chooses among language-free nodes. With languages en and fr there are three passes: en,
        // fr, x.
        lans.add("x"); // for the resources that don't have source language

        Iterator<String> it = lans.iterator();
        while (it.hasNext()) {
            lan = it.next();
            for (InputData id : val) {
                // Set before each getFile because getScore reads the language from the features
                // map.
                mFeatures.put(ResourceCutter.FEATURE_LANGUAGE, lan);
                String file = getFile(id.mType, id.mId);
                if (file != null) {
                    // The set removes files found again in several language passes.
                    set.add(file);
                }
            }
        }
        return set;
    }

    /**
     * Get all DPIs which are used by nodes
     * @return DPI list which is used by res.xml
     */
    public Set<String> getAvailableDpi() {
        Set<String> set = new HashSet<String>();
        List<ResourceNode> list = mHandler.getOutput();
        int dpi = 0;
        for (ResourceNode node : list) {
            // Groups and DPI-free nodes return -1 and are skipped; a range contributes only its
            // start. Example: 320 gives hdpi, 250 gives mdpi, and values above 600 add nothing.
            if ((dpi = node.getDpi()) >= 0) {
                if (dpi <= 240) {
                    set.add(VALUE_LDPI);
                } else if (dpi >= 241 && dpi <= 300) {
                    set.add(VALUE_MDPI);
                } else if (dpi >= 301 && dpi <= 380) {
                    set.add(VALUE_HDPI);
                } else if (dpi >= 381 && dpi <= 480) {
                    set.add(VALUE_XHDPI);
                } else if (dpi >= 481 && dpi <= 600) {
                    set.add(VALUE_XXHDPI);
                }
            }
        }
        // The default bucket is listed even when no node declares a DPI.
        set.add(VALUE_DEFAULT_DPI);
        return set;
    }
}
