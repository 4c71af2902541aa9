// Stand-in for StandOut (wei.mark.standout.StandOutWindow): a Service that puts small windows over
// other apps through the WindowManager; show(...) and closeAll(...) reach it by intents.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Each show intent makes the service build a frame through createAndAttachView, add it to the
 * WindowManager with getParams and keep it in a SparseArray by id, skipping ids it already holds;
 * a close-all intent removes every kept frame and stops the service, and onDestroy removes any
 * still left.
 */
public abstract class StandOutWindow extends Service {
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    private static final String EXTRA_ID = "id";

    private final SparseArray<FrameLayout> mWindows = new SparseArray<>();
    private WindowManager mWindowManager;

    /**
     * 功能:显示id对应的浮动窗口
     */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    /**
     * 功能:关闭该服务的所有浮动窗口
     */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /**
     * 功能:把窗口内容放进frame
     */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /**
     * 功能:窗口的大小与位置
     */
    public abstract StandOutLayoutParams getParams(int id, FrameLayout window);

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_SHOW.equals(intent.getAction())) {
                show(intent.getIntExtra(EXTRA_ID, 0));
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                closeAll();
            }
        }
        return START_NOT_STICKY;
    }

    private void show(int id) {
        if (mWindows.get(id) != null) {
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        createAndAttachView(id, frame);
        mWindowManager.addView(frame, getParams(id, frame));
        mWindows.put(id, frame);
    }

    private void closeAll() {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindowManager.removeView(mWindows.valueAt(i));
        }
        mWindows.clear();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindowManager.removeView(mWindows.valueAt(i));
        }
        mWindows.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 功能:浮在其他应用之上、不取焦点的窗口参数
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }
}
