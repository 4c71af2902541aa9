/*
 * Builds a dialog with a title, a NumberProgressBar and an optional positive button. The Builder
 * keeps max and current itself. create() inflates the layout, stores the bar it finds and loads
 * both values into it. From then on setMax and setCurrent update the fields and also write through
 * to that bar, so progress can be set before or after the dialog exists.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.widget.NumberProgressBar;

/**
 * 功能:进度对话框：标题、带百分比的进度条和一个按钮。
 * 进度通过Builder的setMax/setCurrent更新(对话框创建后也可以)
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        /**
         * Null until create() runs. After that it points at the bar of the most recently created
         * dialog, so later updates reach only that dialog.
         */
        private NumberProgressBar progressBar;
        private int max = 100;
        // 工作线程也会读取，故为volatile
        private volatile int current = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The bar ignores a max of zero or less and keeps its old one, while this field still
         * takes the new value. Re-applying current after the new max makes the bar clamp it again:
         * current 150 with a new max of 120 shows 100%.
         */
        public void setMax(int max) {
            this.max = max;
            if (progressBar != null) {
                progressBar.setMax(max);
                progressBar.setProgress(current);
            }
        }

        public void setCurrent(int current) {
            this.current = current;
            if (progressBar != null) {
                progressBar.setProgress(current);
            }
        }

        public int getCurrent() {
            return current;
        }

        public CustomProgressDialog create() {
            final CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);
            dialog.setContentView(R.layout.dialog_custom_progress);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            // Max goes in before progress because setProgress clamps to the bar's current max. In
            // the other order, a current above the default 100 would be cut down.
            progressBar = dialog.findViewById(R.id.dialog_progress);
            progressBar.setMax(max);
            progressBar.setProgress(current);
            Button positive = dialog.findViewById(R.id.dialog_positive);
            // Without text the button is removed from the layout (GONE), not just hidden.
            if (positiveButtonText == null) {
                positive.setVisibility(View.GONE);
            } else {
                positive.setText(positiveButtonText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            return dialog;
        }
    }
}
