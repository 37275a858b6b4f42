/*
 * Pairs a resource type code with a file id relative to its folder.
 */
package org.ixvanix.appfw.resourcecutter;

class InputData {
    final int mType;
    final String mId;

    InputData(final int type, final String id) {
        mType = type;
        mId = id;
    }
}
