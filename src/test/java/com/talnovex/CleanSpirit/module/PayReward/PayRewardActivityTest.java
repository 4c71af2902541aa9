/*
 * Tests the pay reward screen against a local server started for each test through StandIn.start,
 * which points the app's server settings at it. setUp builds and resumes the activity, and
 * tearDown closes it and stops the server after each test. The payment tests skip the
 * WeChat-installed check by asking PayRewardPresenter for an order directly. They then feed
 * WXPayEntryActivity a PayResp and read the dialog that follows.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.StandIn;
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

/** Pay reward: amounts, the toasts before paying, the unpaid order, and WeChat's pay result. */
@RunWith(RobolectricTestRunner.class)
public class PayRewardActivityTest {
    private StandInServer server;
    private ActivityController<PayRewardActivity> controller;
    private PayRewardActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication(), StandInServer.DEFAULT_QUOTA);
        // setup() runs create, start and resume, so the screen is ready for clicks.
        controller = Robolectric.buildActivity(PayRewardActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Each test gets its own server, stopped here.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void amountButtonsAndTheToastsBeforePaying() {
        Button three = activity.findViewById(R.id.btn_1);
        Button five = activity.findViewById(R.id.btn_2);
        three.performClick();
        // The picked amount shows white text while the other buttons stay #424242.
        assertEquals(Color.WHITE, three.getCurrentTextColor());
        assertEquals(Color.parseColor("#424242"), five.getCurrentTextColor());

        activity.findViewById(R.id.reward_btn).performClick();   // WeChat is not installed here
        assertEquals(activity.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WeChat is still missing here, so this also shows the network toast is the one given when
        // both are missing.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.reward_btn).performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Neither press reached the server, so no order exists.
        assertTrue(server.orders().isEmpty());
    }

    /** What the reward button does once WeChat is there: an order, then WeChat answers the PayReq. */
    private void orderThenWeChatAnswers(int errCode) throws Exception {
        new PayRewardPresenter(activity).getOrder("5.0");
        // The activity's EventBus registration is taken as the sign that the order step has
        // finished.
        Screens.waitFor(() -> EventBus.getDefault().isRegistered(activity));
        assertEquals(1, server.orders().size());

        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WXPayEntryActivity payEntry = Robolectric.setupActivity(WXPayEntryActivity.class);
        // onResp is called directly with the chosen code, and both tests expect the entry screen
        // to finish itself.
        payEntry.onResp(resp);
        assertTrue(payEntry.isFinishing());
        // A condition that is already true still drains the main looper once, delivering what
        // onResp posted.
        Screens.waitFor(() -> true);
    }

    @Test
    public void paidShowsThanksAndClosesTheScreen() throws Exception {
        // Made visible first so the test can see the success path hide it.
        activity.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
        orderThenWeChatAnswers(0);
        assertTrue(Screens.dialogShows(activity.getString(R.string.pay_tip2)));
        assertEquals(View.GONE, activity.findViewById(R.id.tip_layout).getVisibility());
        Screens.clickDialogButton(activity.getString(R.string.sure));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedOrCancelledShowsPayFailAndStays() throws Exception {
        orderThenWeChatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(Screens.dialogShows(activity.getString(R.string.pay_fail)));
        Screens.clickDialogButton(activity.getString(R.string.sure));
        // After a cancelled payment, confirming the dialog keeps the screen open.
        assertFalse(activity.isFinishing());
    }
}
