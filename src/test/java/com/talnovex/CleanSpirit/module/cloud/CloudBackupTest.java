package com.talnovex.CleanSpirit.module.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talnovex.CleanSpirit.StandIn;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.user.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MultipartUploadHelper;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** Backing up a file: cloud/check, the upload to the file store with progress, cloud/backup. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private int check(File file) {
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "") + "cloud/check";
        return NetRequestUtils.postHttp(url, "&timestamp=1&sign=s&openId=me&localPath=" + file.getPath()
                + "&size=" + file.length(), BaseRet.class).toBlocking().single().getCode();
    }

    @Test
    public void checkUploadBackupThenBackedUpAlreadyOrNoSpace() throws Exception {
        server = StandIn.start(WeChatCacheApplication.getContext(), 1500);
        File doc = new File(Environment.getExternalStorageDirectory(), "文档 1.txt");
        Files.write(doc.toPath(), new byte[1000]);
        File big = new File(Environment.getExternalStorageDirectory(), "big.txt");
        Files.write(big.toPath(), new byte[600]);

        assertEquals(0, check(doc));
        final long[] last = new long[2];
        new MultipartUploadHelper().start(doc.getPath(), "9_文档 1.txt", (done, total) -> {
            last[0] = done;
            last[1] = total;
        });
        assertEquals(1000, last[0]);
        assertEquals(1000, last[1]);
        assertTrue(server.hasFile("9_文档 1.txt"));
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "") + "cloud/backup";
        NetRequestUtils.sendPost(url, "&timestamp=1&sign=s&openId=me&localPath=" + doc.getPath()
                + "&cloudPath=9_文档 1.txt&thumbnail=&fileType=3&size=" + doc.length());

        assertEquals(-1, check(doc));   // backed up already
        assertEquals(1, check(big));    // 1000 + 600 > 1500: no space left
        Files.write(big.toPath(), new byte[500]);
        assertEquals(0, check(big));
    }
}
