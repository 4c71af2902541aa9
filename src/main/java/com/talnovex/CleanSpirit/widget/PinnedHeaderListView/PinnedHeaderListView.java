/*
 * A ListView over a BaseSectionAdapter that paints the header of the section owning the first
 * visible row on top of the list. setAdapter wraps the section adapter in RowAdapter, which
 * flattens it into header rows and child rows. After the normal draw, dispatchDraw fetches,
 * measures and paints that header by hand, reusing one header view across frames. It pushes the
 * header up when the next section's header row reaches it.
 */
package com.talnovex.CleanSpirit.widget.PinnedHeaderListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;

/**
 * 功能:分组列表，当前最上面那组的组名固定在顶部，下一组的组名滚上来时把它顶出去
 */
public class PinnedHeaderListView extends ListView {
    private BaseSectionAdapter mSectionAdapter;
    private View mHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides ListView.setAdapter. Clearing mHeader keeps a header
     * view built for an earlier adapter from being passed back as convertView.
     */
    public void setAdapter(BaseSectionAdapter adapter) {
        mSectionAdapter = adapter;
        mHeader = null;
        super.setAdapter(new RowAdapter(adapter));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned header ends up over them.
        super.dispatchDraw(canvas);
        if (mSectionAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Skips positions for which the section adapter has no row.
        if (first >= mSectionAdapter.getRowCount()) {
            return;
        }
        int section = mSectionAdapter.getSectionForRow(first);
        mHeader = mSectionAdapter.getSectionHeaderView(section, mHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header is never added as a child, so it is measured at the list's inner width with
        // free height and laid out at the origin. The canvas translate below places it on screen.
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());

        // 下一组的组名行到了顶部时，把固定的组名往上推
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (first + i < mSectionAdapter.getRowCount() && mSectionAdapter.isSectionHeader(first + i)) {
                int top = getChildAt(i).getTop();
                // Only the first header row below the top one counts. A 40 px header with the next
                // header row's top at 25 gives offset -15, drawing the pinned header 15 px higher.
                if (top < mHeader.getMeasuredHeight()) {
                    offset = top - mHeader.getMeasuredHeight();
                }
                break;
            }
        }
        // save/restore keeps the translate from affecting later drawing.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * 功能:把分组适配器摊平成 ListView 的行(组名行、子项行两种)
     */
    private static class RowAdapter extends BaseAdapter {
        private final BaseSectionAdapter mAdapter;

        RowAdapter(BaseSectionAdapter adapter) {
            mAdapter = adapter;
            // Forwards the section adapter's change notices so the ListView rebuilds its rows.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getRowCount();
        }

        @Override
        public Object getItem(int position) {
            int child = mAdapter.getPositionInSection(position);
            // A negative position in section marks a header row, which has no child item.
            return child < 0 ? null : mAdapter.getChild(mAdapter.getSectionForRow(position), child);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Headers are type 0 and children type 1, so getView only receives a convertView of the
         * same kind.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.isSectionHeader(position) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getRowView(position, convertView, parent);
        }
    }
}
