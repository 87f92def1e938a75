package com.galvenia.moduleimui.view.message.chat.chatfile;

/**
 * Group headers for a grid of spanCount columns over count items: the items of the first row of
 * each group (a group being the run of items with the same getHeaderName) get the header band
 * above them, pinned at the top like NormalDecoration's.
 */
public abstract class GridDecoration extends NormalDecoration {

    private final int count;
    private final int spanCount;

    public GridDecoration(int count, int spanCount) {
        this.count = count;
        this.spanCount = spanCount;
    }

    @Override
    boolean hasHeader(int pos) {
        if (pos >= count) {
            return false;
        }
        int start = pos;
        while (start > 0 && !isGroupStart(start)) {
            start--;
        }
        return pos - start < spanCount;
    }
}
