/*
 * SAX handler that turns res.xml into a flat, document-ordered list of ResourceNode, ignoring
 * elements outside a res element. Each group-* element sets the current type and adds a group
 * node. Later node elements inherit that type, so a node before any group gets type 0, the image
 * code. startDocument clears the list, and getOutput returns the same list object.
 */
package org.ixvanix.appfw.resourcecutter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ResourceHandler extends DefaultHandler {
    // resource type string
    private static final String TAG_RES = "res";
    private static final String TAG_GROUP_IMAGE = "group-image";
    private static final String TAG_GROUP_LAYOUT = "group-layout";
    private static final String TAG_GROUP_SOUND = "group-sound";
    private static final String TAG_GROUP_BIN = "group-bin";
    private static final String TAG_NODE = "node";

    private static final String ATTR_FOLDER = "folder";

    /**
     * Only these attributes are copied into a node's map; any other attribute is dropped.
     */
    private static final String[] ATTR_NAMES = { "screen-dpi",
            "screen-dpi-range", "screen-bpp", "screen-width-range",
            "screen-large", "platform-version", "language" };

    private List<ResourceNode> mNodes = new LinkedList<ResourceNode>();
    /**
     * True only between the start and end of a res element.
     */
    private boolean mIsStarted = false;
    private String mFolder;
    /**
     * Not reset when a group element ends, so a node after a closed group still takes that group's
     * type.
     */
    private int mType;

    List<ResourceNode> getOutput() {
        return mNodes;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mNodes.clear();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (TAG_RES.equals(localName)) {
            mIsStarted = true;
            return;
        }

        if (!mIsStarted) {
            return;
        }

        if (TAG_GROUP_IMAGE.equals(localName)) {
            mType = ResourceNode.RES_TYPE_IMAGE;
            mFolder = attributes.getValue(ATTR_FOLDER);
            mNodes.add(new ResourceNode(mFolder, mType));
        } else if (TAG_GROUP_LAYOUT.equals(localName)) {
            mType = ResourceNode.RES_TYPE_LAYOUT;
            mFolder = attributes.getValue(ATTR_FOLDER);
            mNodes.add(new ResourceNode(mFolder, mType));
        } else if (TAG_GROUP_SOUND.equals(localName)) {
            mType = ResourceNode.RES_TYPE_SOUND;
            mFolder = attributes.getValue(ATTR_FOLDER);
            mNodes.add(new ResourceNode(mFolder, mType));
        } else if (TAG_GROUP_BIN.equals(localName)) {
            mType = ResourceNode.RES_TYPE_BIN;
            mFolder = attributes.getValue(ATTR_FOLDER);
            mNodes.add(new ResourceNode(mFolder, mType));
        } else if (TAG_NODE.equals(localName)) {
            // A node's folder comes from its own folder attribute, not from the enclosing group.
            mFolder = attributes.getValue(ATTR_FOLDER);
            String val = null;
            Map<String, String> map = new HashMap<String, String>();
            for (String name : ATTR_NAMES) {
                if ((val = attributes.getValue(name)) != null) {
                    map.put(name, val);
                }
            }
            // The map holds only the listed attributes that are present.
            mNodes.add(new ResourceNode(mFolder, mType, map));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (TAG_RES.equals(localName)) {
            // Elements after res closes are ignored until another res element starts.
            mIsStarted = false;
        }
    }

}
