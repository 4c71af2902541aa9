/*
 * Gives subclasses a modal progress dialog for a cleaning run and routes the hardware back key to
 * an overridable hook. A subclass calls beginLoading with the total, then loadingNum once per
 * step, then loadingOver with a summary message. The builder and dialog fields carry state between
 * these calls, so loadingNum and loadingOver need a prior beginLoading. The cancel button calls
 * stopClean and the summary's OK button calls onCleanOverOk, which are empty hooks like delete,
 * save, choose and chooseAll.
 */
package com.talnovex.CleanSpirit.widget.BaseFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.CustomProgressDialog;

/**
 * 功能:activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "Clean - BaseActivity";
    private CustomProgressDialog customProgressDialog;
    /**
     * Progress is driven through the builder rather than the dialog, so it is kept after create()
     * for setMax and setCurrent.
     */
    private CustomProgressDialog.Builder builder;
    //该页面是否处于多选状态（删除或导出）
    protected boolean mIsSelectStatus = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 需要子类实现
     */
    public void onBackPress() {

    }

    /**
     * 功能:启动进度条
     *
     * @param totalNum 删除总数
     */
    protected void beginLoading(int totalNum) {
        // A fresh builder and dialog per call, so later loadingNum calls update this run's dialog.
        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(getString(R.string.cleaning));
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                stopClean();
            }
        });
        customProgressDialog = builder.create();
        // With cancelling off, only the cancel button closes the dialog, and that always goes
        // through stopClean.
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();
        builder.setMax(totalNum);
    }

    /**
     * 功能:启动进度条
     *
     * @param title    进度条标题
     * @param totalNum 删除总数
     */
    protected void beginLoading(String title, int totalNum) {
        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                stopClean();
            }
        });
        customProgressDialog = builder.create();
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();
        builder.setMax(totalNum);
    }

    /**
     * 功能:进度条更新
     *
     * @param file     路径或清理类型
     * @param cleanNum 已删除数量
     * @param totalNum 删除总数
     */
    protected void loadingNum(String file, int cleanNum, int totalNum) {
        // Only cleanNum is used; for loadingNum("a", 3, 10) the bar shows 3 against the max set in
        // beginLoading.
        builder.setCurrent(cleanNum);
    }

    /**
     * 功能:删除后提示
     *
     * @param msg 删除后提示文本(例：清理完成,共清理***文件)
     */
    protected void loadingOver(String msg) {
        // Skips dismissing and showing when the activity is finishing, since a dialog cannot be
        // shown on a window being torn down.
        if (!isFinishing()) {
            customProgressDialog.dismiss();
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
            dialogBuilder.setMessage(msg);
            dialogBuilder.setTitle(R.string.tip);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onCleanOverOk();
                }
            });
            CustomDialog dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public boolean isSelectStatus() {
        return mIsSelectStatus;
    }

    public void delete() {

    }

    public void save() {

    }

    public void choose() {

    }

    public void chooseAll() {

    }

    public void stopClean() {

    }

    public void onCleanOverOk(){

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true, so the activity closes only if the subclass's
        // onBackPress closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
