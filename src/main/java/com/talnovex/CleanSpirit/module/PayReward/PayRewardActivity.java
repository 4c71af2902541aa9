/*
 * Lets the user pick a payment amount, either from three preset buttons (3, 5 or 10) or by typing
 * into an edit text, with both paths writing the shared mAmount field. The reward button checks
 * network, WeChat installation and a 0.01 minimum, then asks the presenter for an order. The
 * presenter calls back onOrder, which builds and signs a WeChat PayReq, sends it through msgApi
 * and registers for EventBus. A later PayResultEvent shows a blocking dialog, and only a
 * successful result closes the screen.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tuyenmonkey.mkloader.MKLoader;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayResultEvent;
import com.talnovex.CleanSpirit.utils.NetUtils;
import com.talnovex.CleanSpirit.utils.PayCommonUtil;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PayRewardView so the presenter can hand order results back through onOrder and
 * onPayNum.
 */
public class PayRewardActivity extends AppCompatActivity implements View.OnClickListener,PayRewardView {
    private static final String TAG = "WClean - PayRewardActivity";

    private PayRewardPresenter presenter;

    private MKLoader loading;

    /**
     * Starts at 5, the same value btn_2 sets; afterwards the preset buttons or the typed text
     * overwrite it.
     */
    private float mAmount = 5;

    /**
     * Holds btn_1, btn_2 and btn_3 in that order; onClick and resetAllView reach them by index 0
     * to 2, so the add order below matters.
     */
    private List<Button> views = new ArrayList<>();

    private View tipLayout;
    private EditText editText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reward_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Button btn = findViewById(R.id.btn_1);
        views.add(btn);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btn_2);
        views.add(btn);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btn_3);
        views.add(btn);
        btn.setOnClickListener(this);

        loading = findViewById(R.id.loading);
        tipLayout = findViewById(R.id.tip_layout);

        editText = findViewById(R.id.editText);

        // Clicking the field goes through onClick, which clears the preset highlights and
        // highlights the field.
        editText.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Typing "2.5" sets mAmount to 2.5, and clearing the field sets it to 0 so the 0.01
            // check in onClick rejects it; typing does not touch the preset button highlights.
            @Override
            public void afterTextChanged(Editable s) {
                WLog.d(TAG, "afterTextChanged " + s.toString());
                if (!s.toString().isEmpty()) {
                    mAmount = Float.parseFloat(s.toString());
                } else {
                    mAmount = 0;
                }
            }
        });

        View pay_btn = findViewById(R.id.reward_btn);
        pay_btn.setOnClickListener(this);

        // The presenter keeps this activity as its view until onDestroy detaches it.
        presenter = new PayRewardPresenter(this);

        // 注册微信
        final IWXAPI api = WXAPIFactory.createWXAPI(
                this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // msgApi is the instance that onOrder and onClick use; it is created without an app id and
        // registered with one on the next line.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Shown right after an order is requested, and hidden again only when a PayResultEvent
     * arrives.
     */
    private void showStartWechatTip() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void hideWechatTip() {
        tipLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private IWXAPI msgApi;
    @Override
    public void onOrder(OrderBean orderBean) {
        // Runs on the main thread after the presenter gets an order with code 0; it fills the
        // PayReq from the server's appid, prepay id and nonce.
        WLog.d(TAG, "");
        PayReq payReq = new PayReq();
        payReq.appId = orderBean.getData().getAppid();
        payReq.partnerId = "YOUR_MCH_ID";
        payReq.prepayId = orderBean.getData().getPrepay_id();
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = orderBean.getData().getNonce_str();
        // Seconds since the epoch as text, for example 12345678 ms gives "12345".
        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // TreeMap keeps the keys in ascending order (appid, noncestr, package, partnerid,
        // prepayid, timestamp), and each value mirrors a PayReq field set above.
        SortedMap<String, Object> map = new TreeMap<String, Object>();
        map.put("appid", orderBean.getData().getAppid());
        map.put("partnerid", "YOUR_MCH_ID");
        map.put("prepayid", orderBean.getData().getPrepay_id());
        map.put("package", "Sign=WXPay");
        map.put("noncestr", orderBean.getData().getNonce_str());
        // 签名必须使用与请求相同的时间戳
        map.put("timestamp", payReq.timeStamp);
        String createSign = PayCommonUtil.createSign("UTF-8", map);
        payReq.sign = createSign;
        msgApi.sendReq(payReq);

        // Registration happens after the request is sent so the payment result can come back as a
        // PayResultEvent; the isRegistered check stops a second order from registering twice,
        // which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPayNum(PayNumBean payNumBean) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter.onDestroy clears its view reference, so network responses that arrive after
        // this point are dropped.
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must be the same as the one in onPause so the analytics start
        // and end calls pair up.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("打赏");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("打赏");
    }

    /**
     * Delivered on the main thread because it builds and shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PayResultEvent event) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        if (event.isOk) {
            builder.setMessage(getString(R.string.pay_tip2));
        } else {
            builder.setMessage("     " + getString(R.string.pay_fail));
        }
        builder.setTitle(R.string.tip);
        // The dialog cannot be cancelled, so the user must press the button; only a successful
        // payment finishes the activity, and a failed one stays open so the user can retry.
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (event.isOk) {
                    PayRewardActivity.this.finish();
                }
            }
        });
        CustomDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        hideWechatTip();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network, then WeChat installed, then amount. For example, 0.005 or
        // an empty field (0) is refused, while 5 is sent as String.valueOf(5f), which is "5.0".
        if (v.getId() == R.id.reward_btn) {
            if (!NetUtils.isConnected(PayRewardActivity.this)) {
                Toasty.error(PayRewardActivity.this,
                        getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                return;
            }
            if (!msgApi.isWXAppInstalled()) {
                Toasty.error(PayRewardActivity.this,
                        getString(R.string.no_wechat),Toast.LENGTH_SHORT).show();
            } else {
                if (mAmount >= 0.01F) {
                    presenter.getOrder(String.valueOf(mAmount));
                    showStartWechatTip();
                } else {
                    Toasty.error(PayRewardActivity.this,
                            getString(R.string.too_less),Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Any other click first clears every highlight, then highlights only the chosen
            // control.
            resetAllView();
            switch (v.getId()) {
                case R.id.btn_1:
                    mAmount = 3;
                    views.get(0).setBackgroundResource(R.drawable.clean_sd_layout_layer_p);
                    views.get(0).setTextColor(Color.parseColor("#ffffff"));
                    hideInputMethod();
                    break;
                case R.id.btn_2:
                    mAmount = 5;
                    views.get(1).setBackgroundResource(R.drawable.clean_sd_layout_layer_p);
                    views.get(1).setTextColor(Color.parseColor("#ffffff"));
                    hideInputMethod();
                    break;
                case R.id.btn_3:
                    mAmount = 10;
                    views.get(2).setBackgroundResource(R.drawable.clean_sd_layout_layer_p);
                    views.get(2).setTextColor(Color.parseColor("#ffffff"));
                    hideInputMethod();
                    break;
                // Highlights the field but leaves mAmount at its last value, so after pressing
                // btn_3 it stays 10 until the text changes.
                case R.id.editText:
                    editText.setBackgroundResource(R.drawable.clean_sd_layout_layer);
                    break;
            }
        }
    }

    private void resetAllView() {
        // Fixed at 3 because exactly three buttons were added to views in onCreate.
        for (int i = 0; i < 3; i++) {
            views.get(i).setBackgroundResource(R.drawable.clean_file_layout_layer2);
            views.get(i).setTextColor(Color.parseColor("#424242"));
        }
        editText.setBackgroundResource(R.drawable.clean_file_layout_layer2);
    }

    private void hideInputMethod() {
        // Uses the edit text's window token to close the keyboard it may have opened.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);      // 强制隐藏
    }
}
