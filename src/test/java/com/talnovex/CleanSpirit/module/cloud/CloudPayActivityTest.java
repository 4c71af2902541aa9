/*
 * Tests CloudPayActivity's paid-space flow with a StandInServer running. Tapping space_1 without
 * WeChat available must toast no_wechat and create no order. The test then calls
 * PayRewardPresenter.getOrder directly and waits until the activity is registered on the default
 * EventBus. Next it hands a user-cancel PayResp to WXPayEntryActivity.onResp. The expected result
 * is the pay_fail toast, a hidden tip_layout, an activity that stays open, and exactly one order
 * left on the server.
 */
package com.talnovex.CleanSpirit.module.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.StandIn;
import com.talnovex.CleanSpirit.module.PayReward.PayRewardPresenter;
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** More cloud space: the same order-and-WeChat-pay path, which here ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CloudPayActivityTest {
    private StandInServer server;
    private ActivityController<CloudPayActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication(), StandInServer.DEFAULT_QUOTA);
        controller = Robolectric.buildActivity(CloudPayActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void buyingSpaceNeedsWeChatAndTheOrderStaysUnpaid() throws Exception {
        final CloudPayActivity activity = controller.get();
        activity.findViewById(R.id.space_1).performClick();
        // The WeChat check comes before any order request, which is why the server's order list is
        // still empty.
        assertEquals(activity.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders().isEmpty());

        // with WeChat the button orders, then WeChat answers the PayReq; nothing pays the order here
        new PayRewardPresenter(activity).getOrder("6.0");
        // Waiting for the registration means the activity is subscribed before the payment
        // response is delivered.
        Screens.waitFor(() -> EventBus.getDefault().isRegistered(activity));
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;   // no money can move here
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(resp);
        Screens.waitFor(() -> true);
        assertEquals(activity.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tip_layout).getVisibility());
        // A failed payment keeps the user on the purchase screen.
        assertFalse(activity.isFinishing());
        // The order that getOrder created stays on the server, since the cancelled payment never
        // settles it.
        assertEquals(1, server.orders().size());
    }
}
