/*
 * Loads, indexes and deletes the songs listed by the music screen, and relays player-service
 * callbacks to that screen. getMusicList works on a pool thread: it prunes music rows whose files
 * are missing, parses each new file into a MusicData row from its ID3 tags or its file name, then
 * hands the surviving MusicData rows to the view on the main thread. deleteMusics removes the
 * chosen songs from both tables and from disk, reporting progress to the view as it goes. The
 * ICallbackUI stub moves each service callback to the main thread and forwards it to the view;
 * onTime also posts an EventBus progress event. Every view call checks mView, which onDestroy
 * clears.
 */
package com.talnovex.CleanSpirit.module.music.presenter;

import android.os.RemoteException;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.music.ICallbackUI;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.bean.UpdateMusicProgressEvent;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MusicPresenter{
    private static final String TAG = "WClean - MusicPresenter";
    private MusicActivityView mView;

    public MusicPresenter(MusicActivityView view) {
        this.mView = view;
    }

    public void onDestroy() {
        // After this the scan, delete and service callbacks skip the view. They check mView for
        // null before using it.
        mView = null;
    }

    /**
     * Sets the choose flag on every item in place; deleteMusics later reads that flag to pick what
     * to delete.
     */
    public void updateAllSelectStatus(List<MusicData> data, boolean isSelectAll) {
        for (MusicData item : data) {
            item.setChoose(isSelectAll);
        }
    }

    public void getMusicList() {
        Observable.create(new Observable.OnSubscribe<List<MusicData>>() {
            @Override
            public void call(Subscriber<? super List<MusicData>> subscriber) {
                // Only music-type rows larger than 1024 bytes are scanned; smaller files are
                // neither parsed nor pruned here.
                List<MediaFileBean> listMedias = CacheDatabase.getLiteOrm()
                        .query(QueryBuilder.create(MediaFileBean.class).where("_type = ?", String.valueOf(FileType.MUSIC.ordinal())).whereAppendAnd()
                                .whereGreaterThan("_size", 1024L));
                // Removing at i and then stepping i back keeps the next element, which shifts into
                // slot i, from being skipped.
                for (int i = 0; i < listMedias.size(); i++) {
                    File file = new File(listMedias.get(i).getPath());
                    if (!file.exists()) {
                        CacheDatabase.getLiteOrm().delete(listMedias.get(i));
                        listMedias.remove(i);
                        i--;
                    } else {
                        // An existing file gets a MusicData row only if none exists yet for its
                        // path.
                        checkMusic(file);
                    }
                }

                // Emits the MusicData table, less the songs whose files are gone; their rows go too.
                List<MusicData> list = CacheDatabase.getLiteOrm().query(MusicData.class);
                for (int i = 0; i < list.size(); i++) {
                    if (!new File(list.get(i).getPath()).exists()) {
                        CacheDatabase.getLiteOrm().delete(list.get(i));
                        list.remove(i);
                        i--;
                    }
                }
                // An exception from the queries reaches the empty error handler, in which case
                // neither showMusicList nor hideProgress is called.
                subscriber.onNext(list);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MusicData>>() {
                    @Override
                    public void call(List<MusicData> list) {
                        if (list != null && mView != null) {
                            mView.showMusicList(list);
                            mView.hideProgress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Runs on a pool thread and removes every chosen item from the given list in place. It first
     * emits the count of chosen items, then a 0 for each file actually deleted from disk; the
     * observer tells them apart by sign. For example, with 3 chosen and 2 files deletable it emits
     * 3, 0, 0 and then completes. Database rows are removed whether or not the file delete
     * succeeds.
     */
    public void deleteMusics(final List<MusicData> list) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        int sum = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isChoose()) {
                                sum++;
                            }
                        }
                        subscriber.onNext(sum);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isChoose()) {
                                //数据库中删除
                                CacheDatabase.getLiteOrm().delete(list.get(i));
                                // Also drops the MediaFileBean row for that path, so the next
                                // getMusicList scan does not add the song back.
                                CacheDatabase.getLiteOrm()
                                        .delete(WhereBuilder.create(MediaFileBean.class)
                                                .equals("_path", list.get(i).getPath()));
                                File f = new File(list.get(i).getPath());
                                if (f.delete()) {
                                    subscriber.onNext(0);
                                }
                                // The i-- step revisits the slot that the next item shifts into.
                                list.remove(list.get(i));
                                i--;
                            }
                        }
                        // Completion makes the observer call onDeleteOver on the main thread once
                        // every chosen item has been handled.
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (mView != null) {
                            if (integer > 0) {
                                mView.onDeleteNum(integer);
                            } else {
                                mView.onDeleteOne();
                            }
                        }
                    }
                });
    }

    /**
     * Returns the single stub instance, whose callbacks reach whichever view mView holds at that
     * moment.
     */
    public ICallbackUI getCallbackUI() {
        return mCallbackUI;
    }

    /**
     * 服务回调接口
     */
    private ICallbackUI mCallbackUI = new ICallbackUI.Stub() {
        @Override
        public void onTime(int current, int total) throws RemoteException {
            WLog.d(TAG, "time: " + current + "  " + total);
            // Subscribers to this event, such as MusicPlayerActivity, compute their own
            // percentage; the value below is for this presenter's view.
            EventBus.getDefault().post(new UpdateMusicProgressEvent(current, total));

            // Percentage of the track played: for example, 45 of 180 gives 25.0. It is passed on
            // as a float without rounding.
            final float value = ((float) current / total) * 100f;
            Observable.just(value).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Float>() {
                @Override
                public void call(Float aFloat) {
                    if (mView != null) {
                        mView.updateMusicProgress(aFloat);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }

        @Override
        public void onIsPlaying(final int num) throws RemoteException {
            WLog.d(TAG, "is playing: " + num);
            Observable.just(num).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer i) {
                    if (mView != null) {
                        mView.isPlayNum(i);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }

        @Override
        public void onCompletion() throws RemoteException {
            Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (mView != null) {
                        mView.onCompletion();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }

        @Override
        public void onExit() throws RemoteException {
            Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (mView != null) {
                        mView.exit();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }

        @Override
        public void onPause() throws RemoteException {
            Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (mView != null) {
                        mView.pause();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }

        @Override
        public void onStopOver() throws RemoteException {
            Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (mView != null) {
                        mView.beginDelete();
                        WLog.d(TAG, "onStopOver");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    };


    /**
     * Parses only paths that have no MusicData row yet. Paths ending in "mp3" (case-sensitive, no
     * dot required) go through tag parsing, which itself can fall back to the name; all other
     * paths are parsed by name only.
     */
    private void checkMusic(File file) {
        if (!hasParse(file.getPath())) {
            // parse data
            if (file.getPath().endsWith("mp3")) {
                parseMp3(file.getPath());
            } else {
                // unsupported id3 tag
                parseMp3ByName(file.getPath());
            }
        }
    }

    private boolean hasParse(String path) {
        ArrayList<MusicData> list;
        // Matches the exact path string; any non-empty result counts as already parsed.
        list = CacheDatabase.getLiteOrm().query(new QueryBuilder<MusicData>(MusicData.class).where("_path=?", path));
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a row from the file name with an empty album, using only the first two pieces around
     * "-". A name like "Artist - Song Live.mp3" gives the artist "Artist " (untrimmed) and the
     * title "Song", the first space-separated word of the trimmed second piece. "Artist-Song.mp3"
     * has no space there, so the title is cut at the last dot to "Song". A name with no "-" is
     * used whole as both artist and title.
     */
    private void parseMp3ByName(String path) {
        String fileNae = StringUtils.getUrlFileName(path);
        String[] list = fileNae.split("-");
        if (list.length > 1) {
            String artist = list[0];
            String songName = list[1];
            songName = songName.trim();
            list = songName.split(" ");
            if (list.length > 1) {
                songName = list[0];
                MusicData data = new MusicData("", artist, path, songName);
                addItem(path, data);
            } else if (list.length == 1) {
                int index = songName.lastIndexOf(".");
                // Requiring index > 0 stops a piece that starts with its only dot, such as ".mp3",
                // from becoming an empty title; it is kept whole.
                if (index > 0) {
                    songName = songName.substring(0, index);
                    MusicData data = new MusicData("", artist, path, songName);
                    addItem(path, data);
                } else {
                    MusicData data = new MusicData("", artist, path, songName);
                    addItem(path, data);
                }
            }
        } else {
            MusicData data = new MusicData("", fileNae, path, fileNae);
            addItem(path, data);
        }
    }

    private void addItem(String path, MusicData data) {
        // Removes any earlier row of this exact path, so one row per file remains; same-named
        // files in other folders keep theirs.
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(MusicData.class, "_path = ?", new String[]{path}));
        CacheDatabase.getLiteOrm().save(data);
    }

    /**
     * ID3v1 is checked before ID3v2, so a file with both tags uses the v1 fields. A read failure,
     * including OutOfMemoryError, or a file with neither tag falls through to name parsing.
     */
    private void parseMp3(String path) {
        Mp3File mp3file;
        try {
            mp3file = new Mp3File(path);
            if (mp3file.hasId3v1Tag()) {
                ID3v1 id3v1Tag = mp3file.getId3v1Tag();
                String artist = StringUtils.toGb2312(id3v1Tag.getArtist());
                String title = StringUtils.toGb2312(id3v1Tag.getTitle());
                String album = StringUtils.toGb2312(id3v1Tag.getAlbum());

                addItem(path, artist, title, album);
                return;
            }
            if (mp3file.hasId3v2Tag()) {
                ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                String artist = StringUtils.toGb2312(id3v2Tag.getArtist());
                String title = StringUtils.toGb2312(id3v2Tag.getTitle());
                String album = StringUtils.toGb2312(id3v2Tag.getAlbum());

                addItem(path, artist, title, album);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        parseMp3ByName(path);

    }

    /**
     * Null fields become empty, and artist and title are trimmed while album is not. If artist or
     * title ends up empty the tags are dropped and the name is parsed instead; an artist of "  ",
     * for example, sends the file to parseMp3ByName.
     */
    private void addItem(String path, String artist, String title, String album) {
        if (artist == null) {
            artist = "";
        }
        if (title == null) {
            title = "";
        }
        if (album == null) {
            album = "";
        }
        artist = artist.trim();
        title = title.trim();
        if (artist.isEmpty() || title.isEmpty()) {
            parseMp3ByName(path);
        } else {
            MusicData data = new MusicData(album, artist, path, title);
            addItem(path, data);
        }
    }
}
