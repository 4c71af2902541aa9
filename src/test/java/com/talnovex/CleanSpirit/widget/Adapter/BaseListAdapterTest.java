/*
 * Verifies with Robolectric that BaseListAdapter sends clicks and long clicks on views inside a
 * row to listeners registered by view id. Each listener receives the row, the clicked view, the
 * row's position and its list item. NameAdapter builds a row only when no recycled view is passed
 * and rebinds the name text on every call. The test clicks views of one row, then reuses that row
 * for another position and checks that the listener sees the new position. The last steps show
 * that the adapter works on the very list object the caller passed in.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovex.CleanSpirit.widget.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {
    /**
     * ROOT is the id of the row itself, and NAME and BUTTON are the ids of its two children.
     * View.generateViewId keeps the three ids distinct.
     */
    private static final int ROOT = View.generateViewId();
    private static final int NAME = View.generateViewId();
    private static final int BUTTON = View.generateViewId();

    /** A row of a name and a button, as the app's adapters bind them; the root id is never touched by bindView. */
    static class NameAdapter extends BaseListAdapter<String> {
        NameAdapter(Context context) {
            super(context);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // A row is built only when there is none to recycle. Otherwise the passed view is
            // reused as it is, and only its text is rebound below.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setId(ROOT);
                TextView name = new TextView(parent.getContext());
                name.setId(NAME);
                row.addView(name);
                Button button = new Button(parent.getContext());
                button.setId(BUTTON);
                row.addView(button);
                convertView = row;
            }
            TextView name = ViewHolder.get(convertView, NAME);
            // The text is set on every call, for fresh and recycled rows alike, so a reused row
            // shows the item at its new position.
            name.setText(mList.get(position));
            return convertView;
        }
    }

    /**
     * Both arrays are overwritten by whichever listener fired last: clicked holds the row and the
     * clicked view, got holds the position and the item. Each assertion reads only the latest
     * event.
     */
    private View[] clicked;
    private Object[] got;

    @Test
    public void childClicksReachTheListenerWithRowPositionAndItem() {
        Context context = RuntimeEnvironment.getApplication();
        NameAdapter adapter = new NameAdapter(context);
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        adapter.setList(list);
        // The listeners are registered before any row exists. The clicks below reach them only if
        // getView wires them onto each row it returns.
        adapter.setOnInViewClickListener(BUTTON, new BaseListAdapter.onInternalClickListener() {
            @Override
            public void onClickListener(View parentV, View v, Integer position, Object values) {
                clicked = new View[]{parentV, v};
                got = new Object[]{position, values};
            }
        });
        // ROOT is the row's own id, so this listener covers a click on the whole row.
        adapter.setOnInViewClickListener(ROOT, new BaseListAdapter.onInternalClickListener() {
            @Override
            public void onClickListener(View parentV, View v, Integer position, Object values) {
                clicked = new View[]{parentV, v};
                got = new Object[]{position, values};
            }
        });
        // performLongClick returning true below shows that this long-click listener consumed the
        // event.
        adapter.setOnInViewLongClickListener(NAME, new BaseListAdapter.onInternalLongClickListener() {
            @Override
            public void onLongClickListener(View parentV, View v, Integer position, Object values) {
                clicked = new View[]{parentV, v};
                got = new Object[]{position, values};
            }
        });
        FrameLayout parent = new FrameLayout(context);

        // Position 1 binds "b", so a click on the row's button must report this row, the button, 1
        // and "b".
        View row = adapter.getView(1, null, parent);
        View button = row.findViewById(BUTTON);
        button.performClick();
        assertSame(row, clicked[0]);
        assertSame(button, clicked[1]);
        assertEquals(1, got[0]);
        assertEquals("b", got[1]);

        // the row itself carries a registered id
        row.performClick();
        // Here the row is the clicked view itself, and the item is still "b" at position 1.
        assertSame(row, clicked[1]);
        assertEquals("b", got[1]);

        // a recycled row reports its new position and item
        View reused = adapter.getView(2, row, parent);
        View name = reused.findViewById(NAME);
        assertTrue(name.performLongClick());
        assertSame(name, clicked[1]);
        assertEquals(2, got[0]);
        assertEquals("c", got[1]);

        // the adapter keeps the caller's list
        list.add("d");
        // Adding to the caller's list raises the count from 3 to 4 without any call on the
        // adapter. remove(0) then drops "a" from that same list.
        assertEquals(4, adapter.getCount());
        adapter.remove(0);
        assertEquals(Arrays.asList("b", "c", "d"), list);
    }
}
