package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.moduleimui.R;

/**
 * Group headers for a vertical list: rows whose getHeaderName differs from the row before start a
 * group and get a header band above them with that name; the band of the group at the top stays
 * pinned while its rows scroll under it.
 */
public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    final int headerHeight;
    final Paint bandPaint = new Paint();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final int textPadding;

    public NormalDecoration() {
        headerHeight = LibraryCommonManager.appContext.getResources().getDimensionPixelSize(R.dimen.chat_file_header_height);
        textPadding = LibraryCommonManager.appContext.getResources().getDimensionPixelSize(R.dimen.chat_file_header_padding);
        bandPaint.setColor(LibraryCommonManager.appContext.getResources().getColor(R.color.chat_file_header_bg));
        textPaint.setColor(LibraryCommonManager.appContext.getResources().getColor(R.color.chat_file_header_text));
        textPaint.setTextSize(LibraryCommonManager.appContext.getResources().getDimension(R.dimen.chat_file_header_text_size));
    }

    /** The group name of the row at pos. */
    public abstract String getHeaderName(int pos);

    boolean isGroupStart(int pos) {
        return pos == 0 || !TextUtils.equals(getHeaderName(pos), getHeaderName(pos - 1));
    }

    /** Whether the row at pos has the header band above it. */
    boolean hasHeader(int pos) {
        return isGroupStart(pos);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        outRect.set(0, pos != RecyclerView.NO_POSITION && hasHeader(pos) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int pinnedBottom = headerHeight;
        int firstPos = RecyclerView.NO_POSITION;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (firstPos == RecyclerView.NO_POSITION) {
                firstPos = pos;
            }
            if (hasHeader(pos)) {
                int bottom = child.getTop();
                if (bottom > 0 && bottom < pinnedBottom + headerHeight
                        && !TextUtils.equals(getHeaderName(pos), getHeaderName(firstPos))) {
                    // the next group's band pushes the pinned one up
                    pinnedBottom = Math.min(pinnedBottom, bottom - headerHeight);
                }
                drawBand(c, left, right, bottom, getHeaderName(pos));
            }
        }
        if (firstPos != RecyclerView.NO_POSITION) {
            drawBand(c, left, right, pinnedBottom, getHeaderName(firstPos));
        }
    }

    void drawBand(Canvas c, int left, int right, int bottom, String name) {
        c.drawRect(left, bottom - headerHeight, right, bottom, bandPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = bottom - headerHeight / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(name == null ? "" : name, left + textPadding, baseline, textPaint);
    }
}
