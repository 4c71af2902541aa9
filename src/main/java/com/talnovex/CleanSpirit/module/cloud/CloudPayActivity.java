/*
 * Lets the user buy one of two cloud space tiers and pay through the WeChat app. A tap checks the
 * network and WeChat, asks PayRewardPresenter for an order and shows a waiting tip. onOrder turns
 * the reply into a signed PayReq, sends it and subscribes to EventBus. The PayResultEvent handler
 * hides the tip and either closes the screen or reports failure. onDestroy unregisters and
 * releases the presenter.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.PayReward.PayRewardPresenter;
import com.talnovex.CleanSpirit.module.PayReward.PayRewardView;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayResultEvent;
import com.talnovex.CleanSpirit.utils.NetUtils;
import com.talnovex.CleanSpirit.utils.PayCommonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.SortedMap;
import java.util.TreeMap;

import es.dmoral.toasty.Toasty;

/**
 * 功能:增加云空间：选一档空间，下单后用微信支付（与打赏同一流程）
 */
public class CloudPayActivity extends AppCompatActivity implements View.OnClickListener, PayRewardView {

    private PayRewardPresenter presenter;

    /**
     * WeChat API handle, registered in onCreate; it checks that the app is installed and sends the
     * pay request.
     */
    private IWXAPI msgApi;

    private View tipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_pay_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.cloud_pay_title);
        }
        tipLayout = findViewById(R.id.tip_layout);
        findViewById(R.id.space_1).setOnClickListener(this);
        findViewById(R.id.space_2).setOnClickListener(this);

        presenter = new PayRewardPresenter(this);
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        // Both checks come before any order, so no order is placed when payment cannot go ahead.
        if (!NetUtils.isConnected(this)) {
            Toasty.error(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!msgApi.isWXAppInstalled()) {
            Toasty.error(this, getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
            return;
        }
        // 价格见 cloud_pay_space_1 / cloud_pay_space_2
        presenter.getOrder(v.getId() == R.id.space_1 ? "6.0" : "30.0");
        // The tip stays visible until a PayResultEvent arrives. Tapping space_1 orders amount
        // "6.0"; the other tile orders "30.0".
        tipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOrder(OrderBean orderBean) {
        // Every field except partnerId, packageValue and timeStamp comes from the order reply.
        PayReq payReq = new PayReq();
        payReq.appId = orderBean.getData().getAppid();
        payReq.partnerId = "YOUR_MCH_ID";
        payReq.prepayId = orderBean.getData().getPrepay_id();
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = orderBean.getData().getNonce_str();
        // The timestamp is in seconds, not milliseconds: 1234567890 ms gives "1234567".
        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The TreeMap keeps the six keys in name order, so createSign sees appid, noncestr,
        // package, partnerid, prepayid, timestamp.
        SortedMap<String, Object> map = new TreeMap<String, Object>();
        map.put("appid", payReq.appId);
        map.put("partnerid", payReq.partnerId);
        map.put("prepayid", payReq.prepayId);
        map.put("package", payReq.packageValue);
        map.put("noncestr", payReq.nonceStr);
        map.put("timestamp", payReq.timeStamp);
        payReq.sign = PayCommonUtil.createSign("UTF-8", map);
        // This screen learns the outcome only through the PayResultEvent handler below.
        msgApi.sendReq(payReq);

        // Subscribes only once an order exists; the guard stops repeated orders from registering
        // twice. Without this, the result event would never reach the screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPayNum(PayNumBean payNumBean) {

    }

    /**
     * Delivered on the main thread, so views and toasts can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        tipLayout.setVisibility(View.GONE);
        if (event.isOk) {
            Toasty.info(this, getString(R.string.cloud_pay_ok), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toasty.error(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the screen registers only after its first order.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        presenter.onDestroy();
    }
}
