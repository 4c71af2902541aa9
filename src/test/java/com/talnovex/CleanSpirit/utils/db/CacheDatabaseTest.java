/*
 * Checks through Robolectric how the shared LiteOrm from CacheDatabase saves, updates, queries and
 * deletes FileBean, MediaFileBean and DeleteImgRecord rows. Each test writes rows through the one
 * orm field and reads them back by count or query. Saving a bean whose path is already stored
 * replaces that row. Saving beans whose paths were changed adds new rows and leaves the old ones.
 */
package com.talnovex.CleanSpirit.utils.db;

import static org.junit.Assert.assertEquals;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {
    /**
     * The count assertions assume the database holds no rows of these classes when each test
     * begins.
     */
    private final LiteOrm orm = CacheDatabase.getLiteOrm();

    @Test
    public void moveToResaveKeepsOriginalsAndQueriesBindValues() {
        // a quote in the path: pasted into SQL text it would break the query
        String src = "/sd/it's 100";
        // The three rows are the folder itself, one file inside it and one unrelated file, so a
        // prefix query on src must find exactly two.
        orm.save(Arrays.asList(new FileBean(src, "/sd", 3), new FileBean(src + "/x.jpg", src, 3),
                new FileBean("/sd/other/y.jpg", "/sd/other", 9)));

        // MoveToActivity.copy: rows under the source get new paths and parents, then save(list)
        List<FileBean> list = orm.query(QueryBuilder.create(FileBean.class).where("_path like ?", src + "%"));
        assertEquals(2, list.size());
        for (FileBean bean : list) {
            // For example, "/sd/it's 100/x.jpg" becomes "/sd/B/it's 100/x.jpg", and its parent
            // becomes the text before the last slash, "/sd/B/it's 100".
            String path = bean.getPath().replace("/sd", "/sd/B");
            bean.setPath(path);
            bean.setParent(path.substring(0, path.lastIndexOf("/")));
        }
        // The edited beans carry new paths, so this save adds two rows: 3 + 2 = 5 below, and the
        // source row is still found once.
        orm.save(list);

        assertEquals(5, orm.queryCount(FileBean.class));
        assertEquals(1, orm.queryCount(new QueryBuilder(FileBean.class).where("_path = ?", src)));
        // Only the moved x.jpg has this parent, and it keeps its size of 3.
        List<FileBean> moved = orm.query(QueryBuilder.create(FileBean.class).where("_parent = ?", "/sd/B/it's 100"));
        assertEquals("/sd/B/it's 100/x.jpg", moved.get(0).getPath());
        assertEquals(3, moved.get(0).getSize());
    }

    @Test
    public void saveOfSameKeyUpdatesTheRow() {
        orm.save(new FileBean("/sd/a", "/sd", 1));
        // This save uses the same path with a new size. A count of 1 and a size of 7 show that the
        // second save replaced the first row.
        orm.save(new FileBean("/sd/a", "/sd", 7));

        List<FileBean> list = orm.query(FileBean.class);
        assertEquals(1, list.size());
        assertEquals(7, list.get(0).getSize());
    }

    @Test
    public void deletesByObjectWhereBuilderAndClass() {
        MediaFileBean a = new MediaFileBean("/sd/a.mp3", 3, 2000);
        orm.save(Arrays.asList(a, new MediaFileBean("/sd/b.mp3", 3, 2000), new MediaFileBean("/sd/c.mp3", 3, 2000),
                new MediaFileBean("/sd/Song.mp3", 3, 2000)));

        // Each of the three delete forms returns the number of rows removed: by object, by an
        // equals clause, and by a like clause with a bound argument. "%Song.mp3" matches only
        // /sd/Song.mp3.
        assertEquals(1, orm.delete(a));
        assertEquals(1, orm.delete(WhereBuilder.create(MediaFileBean.class).equals("_path", "/sd/b.mp3")));
        assertEquals(1, orm.delete(WhereBuilder.create(MediaFileBean.class, "_path like ?", new String[]{"%Song.mp3"})));
        List<MediaFileBean> left = orm.query(MediaFileBean.class);
        assertEquals(1, left.size());
        assertEquals("/sd/c.mp3", left.get(0).getPath());

        orm.save(new DeleteImgRecord("/trash/1.jpg", "/sd/1.jpg", 1L));
        orm.save(new DeleteImgRecord("/trash/2.jpg", "/sd/2.jpg", 2L));
        // Deleting by class removes every DeleteImgRecord row and leaves the MediaFileBean rows
        // untouched.
        assertEquals(2, orm.delete(DeleteImgRecord.class));
        assertEquals(0, orm.queryCount(DeleteImgRecord.class));
        assertEquals(1, orm.queryCount(MediaFileBean.class));
    }
}
