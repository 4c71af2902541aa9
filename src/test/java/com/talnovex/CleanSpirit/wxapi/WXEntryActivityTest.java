/*
 * Runs the WeChat login callback against the server started by StandIn.start before each test and
 * stopped after it. A successful SendAuth response carrying a code is handed to WXEntryActivity,
 * which must finish. The test then waits until the loading dialog on the host activity closes.
 * Last, it checks that SPUtils holds an OPEN_ID starting with "o" and a nickname derived from it.
 */
package com.talnovex.CleanSpirit.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.StandIn;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** WeChat login: WeChat answers WXEntryActivity with a code; the app signs in and keeps the OPEN_ID. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication(), StandInServer.DEFAULT_QUOTA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void codeToTokenToUserToCloudLoginSavesOpenIdAndClosesTheLoadingDialog() throws Exception {
        // the bind dialog sent the SendAuth request and shows the loading dialog
        Activity host = Robolectric.setupActivity(Activity.class);
        // This dialog is never passed to WXEntryActivity. Its closing is the only signal the test
        // waits on to know that sign-in finished.
        final LoadingDialog loading = new LoadingDialog.Builder(host).setTitle("正在加载中...").create();
        loading.show();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-1";
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        entry.onResp(resp);
        // onResp finishes the entry activity. The sign-in result is checked only after the wait
        // below.
        assertTrue(entry.isFinishing());

        Screens.waitFor(() -> !loading.isShowing());
        String openId = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "OPEN_ID", "");
        assertTrue(openId.startsWith("o"));
        String nick = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "nick_name", "");
        // The nickname is "微信用户" plus characters 1 to 6 of the OPEN_ID, which skips the leading
        // "o". For example, an id "oAbCdEfGh" gives "微信用户AbCdEf".
        assertEquals("微信用户" + openId.substring(1, 7), nick);
    }
}
