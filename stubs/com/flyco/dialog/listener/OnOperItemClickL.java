// Stand-in for FlycoDialog's OnOperItemClickL (com.flyco.dialog.listener), which the registry does not
// serve: called with the position of the row clicked in a NormalListDialog.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
