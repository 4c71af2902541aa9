/*
 * Receives WeChat Pay results, both at creation and when the activity is relaunched with a new
 * intent, and reports each result on EventBus as a PayResultEvent. A successful payment also logs
 * a "Pay" analytics event tagged with the static paySoruce.
 */
package com.talnovex.CleanSpirit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayResultEvent;
import com.talnovex.CleanSpirit.utils.WLog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;

    /**
     * Static, so code elsewhere can set it before starting a payment; it becomes the "source"
     * value of the analytics event.
     */
    public static String paySoruce="求知";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent reflects the latest launch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        WLog.d(TAG, "onReq  "+req.getType());

	}

	@Override
	public void onResp(BaseResp resp) {
		WLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
			// Only pay responses are handled and end the activity; any other type leaves it open.
			if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
				// An errCode of 0 is ERR_OK; every non-zero code is reported as a failed payment.
				if (resp.errCode == 0) {
					EventBus.getDefault().post(new PayResultEvent(true));

					HashMap<String ,String > payParams=new HashMap<String, String>();
					payParams.put("source",paySoruce);
					MobclickAgent.onEvent(WeChatCacheApplication.getContext(),"Pay",payParams);
				} else {
					EventBus.getDefault().post(new PayResultEvent(false));
				}
				finish();
			}
	}
}
