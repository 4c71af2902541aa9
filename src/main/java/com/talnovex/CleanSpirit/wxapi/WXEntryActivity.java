/*
 * Receives WeChat SDK callbacks for sharing and login. onCreate hands the launching intent to the
 * SDK, which calls onResp. A successful share logs an analytics event. A successful auth starts a
 * chain: getToken, then getUserInfo, then getCloudUserInfo, where each step is an observable on
 * the thread pool and is started from the previous step's success callback. The chain stores the
 * nickname, avatar URL and the server's open id in preferences, then posts WeChatLoginOkEvent on
 * EventBus. The activity finishes straight after onResp, and the preference writes inside the
 * callbacks use the application context.
 */
package com.talnovex.CleanSpirit.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.utils.MD5Util;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.Util;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.CleanSpirit.wxapi.bean.TokenBean;
import com.talnovex.CleanSpirit.wxapi.bean.UserInfo;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginOkEvent;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:微信登录或微信分享
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI mWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The signature check is off here; handleIntent parses the intent and dispatches to onReq
        // or onResp on this handler.
        mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        mWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 功能:分享APP到微信
     */
    private void shareAppToWX() {
        // Builds a webpage message with the launcher icon as thumbnail and sends it to the
        // timeline (Moments) scene.
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talnovex.CleanSpirit";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "神器App，居然帮我找回了攒了多年的小视频，小图片！ 下载试试看~";
        msg.description = "神器App，居然帮我找回了攒了多年的小视频，小图片！ 下载试试看~";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives the request a transaction id of "webpage" followed by the current time in
        // milliseconds, e.g. "webpage12345".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWXAPI.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // No request type is acted on; every request falls to the default branch.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK is handled; cancel, denial and other codes go straight to finish().
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    MobclickAgent.onEvent(this, "recommend_friends");
                }
                WLog.d(TAG, "BaseResp: " + baseResp.getType());
                //登录请求
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The cast follows from the COMMAND_SENDAUTH check above.
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    String code = resp.code;
                    // The API base comes from the WX_API_URL preference, with a default when
                    // unset; the one-time code is exchanged for an access token and open id.
                    String url = SPUtils.get(this, "WX_API_URL", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=" +
                            "YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                    WLog.d(TAG, "BaseResp: request access token");
                    getToken(url);
                }
                break;
        }
        // Runs for every response; the network chain keeps going on pool threads after the
        // activity is gone.
        finish();
    }

    private void getToken(String url) {
        Observable<TokenBean> rx = NetRequestUtils.getHttp(url, TokenBean.class);
        WLog.d(TAG, "URL: access_token request");
        // Both subscription and delivery use pool threads, so the callbacks never run on the main
        // thread and touch no views.
        rx.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(new Action1<TokenBean>() {
                               @Override
                               public void call(TokenBean tokenBean) {
                                   // The token response feeds the next step: the access token and
                                   // open id select whose profile is fetched.
                                   getUserInfo(tokenBean.getAccess_token(), tokenBean.getOpenid());
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // On failure the chain stops here with only a log line, and no
                                   // login event is posted.
                                   WLog.d(TAG, "getToken fail ");
                               }
                           }
                );
    }

    private void getUserInfo(String accessToken, String openId) {
        String url = SPUtils.get(WXEntryActivity.this, "WX_API_URL", "https://api.weixin.qq.com/") + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        Observable<UserInfo> userInfoObservable = NetRequestUtils.getHttp(url, UserInfo.class);
        WLog.d(TAG, "URL: userinfo request");
        userInfoObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        // These are saved before the cloud call, so they stay even if the cloud
                        // login fails.
                        SPUtils.put(WeChatCacheApplication.getContext(), "nick_name", userInfo.getNickname());
                        SPUtils.put(WeChatCacheApplication.getContext(), "HEAD_PATH", userInfo.getHeadimgurl());

                        getCloudUserInfo(userInfo);
                        WLog.d("BaseResp", userInfo.getHeadimgurl());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "getToken fail ");
                    }
                });
    }

    private void getCloudUserInfo(UserInfo userInfo) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is computed from the same timestamp that is sent beside it.
        String sign = MD5Util.getSign(timestamp);
        // Defaults to user id 0 when none has been stored.
        int userId = (Integer) SPUtils.get(WXEntryActivity.this, "user_id", 0);

        // The server base comes from the SERVER_URL preference, with a built-in default.
        String url = SPUtils.get(WXEntryActivity.this, "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "user/cloudLogin";
        String infoData = "&timestamp=" + timestamp + "&sign=" + sign + "&userId=" + userId
                + "&openId=" + userInfo.getOpenid()
                + "&nickname=" + userInfo.getNickname() + "&headUrl=" + userInfo.getHeadimgurl()
                + "&city=" + userInfo.getCity() + "&userGender=" + userInfo.getSex();
        Observable<CloudUserRet> cloudUserInfo = NetRequestUtils.postHttp(url, infoData, CloudUserRet.class);
        cloudUserInfo.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(new Action1<CloudUserRet>() {
                    @Override
                    public void call(CloudUserRet cloudUserRet) {
                        // Stores the open id returned by the server, then tells EventBus
                        // subscribers that login is complete.
                        SPUtils.put(WeChatCacheApplication.getContext(), "OPEN_ID", cloudUserRet.getData().getOpenId());
                        EventBus.getDefault().post(new WeChatLoginOkEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "getToken fail ");
                    }
                });
    }
}
