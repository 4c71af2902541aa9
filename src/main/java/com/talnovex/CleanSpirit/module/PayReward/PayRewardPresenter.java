/*
 * Builds request URLs from the server address stored under SERVER_URL (or a default), with the
 * path appended directly. NetRequestUtils fetches and parses the result on a pool thread, and it
 * is delivered on the main thread. A result reaches the view only when its code is 0 and the view
 * is still attached; errors are only logged.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PayRewardPresenter {

    private static final String TAG = "WClean - PayRewardPresenter";

    /**
     * Set to null by onDestroy; each callback checks it before use.
     */
    private PayRewardView mView;

    public PayRewardPresenter(PayRewardView view) {
        mView = view;
    }

    public void onDestroy() {
        // Called from the activity's onDestroy so late responses do not reach a finished screen.
        mView = null;
    }

    public void getOrder(String amount) {
        WLog.d(TAG, "getOrder");
        // Falls back to -1 when no user id is stored; the cast requires the stored value to be an
        // Integer.
        int userId = (Integer) SPUtils.get(WeChatCacheApplication.getContext(), "user_id", -1);
        // With amount "5.0" and user 42 the URL ends in "pay/getOrder?amount=5.0&userId=42", so
        // the stored server URL needs a trailing slash.
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "pay/getOrder?amount=" +
                amount + "&userId=" + userId;
        WLog.d(TAG, "getOrder: " + url);
        Observable<OrderBean> orderObservable = NetRequestUtils.getHttp(url, OrderBean.class);
        // The request runs on a pool thread and its result is handled on the main thread, where
        // the view can update the UI.
        orderObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderBean>() {
                    @Override
                    public void call(OrderBean orderBean) {
                        WLog.d(TAG, " --> " + orderBean.getCode());
                        // Any nonzero code is dropped without notice, so the activity's WeChat tip
                        // stays visible.
                        if (mView != null && orderBean.getCode() == 0) {
                            mView.onOrder(orderBean);
                            WLog.d(TAG, " --> getCode ");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged; the view gets no callback.
                        WLog.d(TAG, " throwable " + throwable.getMessage());
                    }
                });
    }

    public void getPayNum() {
        // Same flow as getOrder, but with no query parameters, and the result goes to onPayNum.
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "pay/payNum";
        WLog.d(TAG, "getPayNum: " + url);
        Observable<PayNumBean> orderObservable = NetRequestUtils.getHttp(url, PayNumBean.class);
        orderObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PayNumBean>() {
                    @Override
                    public void call(PayNumBean payNumBean) {
                        WLog.d(TAG, " --> " + payNumBean.getCode());
                        if (mView != null && payNumBean.getCode() == 0) {
                            mView.onPayNum(payNumBean);
                            WLog.d(TAG, " --> getCode ");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, " throwable " + throwable.getMessage());
                    }
                });
    }
}
