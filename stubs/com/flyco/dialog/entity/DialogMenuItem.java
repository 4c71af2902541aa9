// Stand-in for FlycoDialog's DialogMenuItem (com.flyco.dialog.entity), which the registry does not
// serve: one row of a NormalListDialog, its text and its icon resource.
package com.flyco.dialog.entity;

public class DialogMenuItem {
    public String mOperName;
    public int mResId;

    public DialogMenuItem(String operName, int resId) {
        mOperName = operName;
        mResId = resId;
    }
}
