// Stand-in for FlycoDialog's NormalListDialog (com.flyco.dialog.widget), which the registry does not
// serve: a dialog with a coloured title bar over a list of icon-and-text rows; a click on a row calls
// the OnOperItemClickL with its position. Views are built in code, so it needs no resources.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;

/**
 * Unlike FlycoDialog's NormalListDialog, which builds on the library's BaseDialog with width
 * scaling and show and dismiss animations, this stub is a plain platform Dialog. It also lacks the
 * library's options such as corner radius, dividers and layout animation; only the title bar and
 * the rows set up here exist.
 */
public class NormalListDialog extends Dialog {
    private final ArrayList<DialogMenuItem> mContents;
    private final TextView mTitleView;
    private OnOperItemClickL mOnOperItemClickL;

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> baseItems) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContents = baseItems;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.5f);
        mTitleView.setBackgroundColor(Color.parseColor("#303030"));
        mTitleView.setPadding(dp(18), dp(10), 0, dp(10));
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnOperItemClickL != null) {
                    mOnOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getContext().getResources().getDisplayMetrics());
    }

    public NormalListDialog title(String title) {
        mTitleView.setText(title);
        return this;
    }

    public NormalListDialog titleBgColor(int titleBgColor) {
        mTitleView.setBackgroundColor(titleBgColor);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        mOnOperItemClickL = onOperItemClickL;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return mContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DialogMenuItem item = mContents.get(position);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(18), dp(10), dp(18), dp(10));

            ImageView icon = new ImageView(getContext());
            if (item.mResId != 0) {
                icon.setImageResource(item.mResId);
            }
            row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

            TextView text = new TextView(getContext());
            text.setText(item.mOperName);
            text.setTextColor(Color.parseColor("#303030"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setPadding(dp(12), 0, 0, 0);
            row.addView(text);
            return row;
        }
    }
}
