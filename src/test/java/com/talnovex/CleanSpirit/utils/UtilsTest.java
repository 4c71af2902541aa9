/*
 * Robolectric tests of the utility classes. They cover moving an image to the trash with a LiteOrm
 * record and restoring it by copy, file types from extensions and folders, shell commands with
 * quoted paths, SharedPreferences values whose type follows the default, and app paths read from
 * the assets.
 */
package com.talnovex.CleanSpirit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void trashKeepsACopyAndItsRecordForRestore() throws Exception {
        Context context = WeChatCacheApplication.getContext();
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        image.getParentFile().mkdirs();
        // Three known bytes, so the restored file can be compared byte for byte.
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        // FullScreenImageGalleryActivity.deleteImage, then RecycleActivity.restore
        FileUtils.moveImgToTrash(context, image.getPath(), image.getName());
        // Moving to the trash keeps the original file, so the delete must succeed before the
        // restore is tried.
        assertTrue(image.delete());
        List<DeleteImgRecord> records = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
        assertEquals(1, records.size());
        assertEquals(image.getPath(), records.get(0).getOldPath());
        // Copying the record's new path back to its old path restores the file with its three
        // bytes.
        assertTrue(FileUtils.copyFile(records.get(0).getNewPath(), records.get(0).getOldPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void fileTypesByExtensionAndFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "x.jpg");
        dir.mkdirs();
        // A directory named x.jpg is still FOLDER, so the folder check wins over the extension.
        assertEquals(FileType.FOLDER, FileUtils.getFileType(dir));
        // The extension match ignores case (.JPG is IMAGE), .xlsx maps to XLS, and a name with no
        // extension is OTHER.
        assertEquals(FileType.IMAGE, FileUtils.getFileType("/sd/A.JPG"));
        assertEquals(FileType.XLS, FileUtils.getFileType("/sd/a.xlsx"));
        assertEquals(FileType.OTHER, FileUtils.getFileType("/sd/README"));
    }

    @Test
    public void shellRunsQuotedCopyAndBlocks() throws Exception {
        // MoveToActivity's command: single-quoted paths with a space and a quote
        File src = new File(Environment.getExternalStorageDirectory(), "it's a dir");
        new File(src, "f.txt").getParentFile().mkdirs();
        Files.write(new File(src, "f.txt").toPath(), new byte[]{7});
        File dst = new File(Environment.getExternalStorageDirectory(), "to dir");
        dst.mkdirs();

        // Each single quote in the source becomes '\'' (close, escaped quote, reopen), so it's a
        // dir is passed as 'it'\''s a dir'; cp -r then copies the folder into dst.
        Shell.run("cp -r '" + src.getPath().replace("'", "'\\''") + "' '" + dst.getPath() + "'");
        assertTrue(new File(dst, "it's a dir/f.txt").exists());
        // Shell.run returns the command's output lines; echo hi gives hi as the first.
        assertEquals("hi", Shell.run("echo hi").get(0));
    }

    @Test
    public void spValuesFollowTheDefaultsType() {
        Context context = WeChatCacheApplication.getContext();
        // The type of the default decides what is read: the int -1 and the long 80L come back as
        // they are for unset keys.
        assertEquals(-1, SPUtils.get(context, "user_id", -1));
        assertEquals(80L, SPUtils.get(context, "big", 80L));
        // A stored boolean and a stored string read back over different defaults.
        SPUtils.put(context, "file_delete_tip", false);
        assertFalse((Boolean) SPUtils.get(context, "file_delete_tip", true));
        SPUtils.put(context, "OPEN_ID", "abc");
        assertEquals("abc", SPUtils.get(context, "OPEN_ID", ""));
    }

    @Test
    public void appPathsFromAssetsByRelativeFolder() {
        // The relative folder matches one entry in the assets list; an unknown folder gives an
        // empty list, not null.
        List<APPPath> list = SDCardUtils.getAppPathByPath("tencent/micromsg");
        assertEquals(1, list.size());
        assertEquals("com.tencent.mm", list.get(0).getPackages());
        assertTrue(SDCardUtils.getAppPathByPath("no/such").isEmpty());
        // The SD card path has no trailing slash, so callers join it with a leading slash.
        assertFalse(SDCardUtils.getSDCardPath().endsWith("/"));
    }
}
