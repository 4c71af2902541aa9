package com.talnovex.CleanSpirit.module.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** Test helpers for the white list screens. */
public class Screens {

    /** The row at position, bound by the list's adapter, as the list would show it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Position of the first row whose TextView id shows text, or -1. */
    public static int find(ListView list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), id).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    public static void tap(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
