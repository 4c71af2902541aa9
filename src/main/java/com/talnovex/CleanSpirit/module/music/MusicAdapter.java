/*
 * Binds each MusicData row of the music list: the title, then the artist with "-album" appended
 * when an album is present. The caller pushes playback state through the setters. setPlayNum picks
 * the one row that shows a progress bar and a play/pause icon, setPaused picks which icon it
 * shows, setProgress sets the bar value, and setSelectStatus shows every row's checkbox. The
 * setters only store values, so rows change when they are next bound.
 */
package com.talnovex.CleanSpirit.module.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

/**
 * 功能:音乐列表的行：歌名、歌手-专辑；正在播放的行显示进度和暂停/继续按钮；多选时显示勾选框
 */
public class MusicAdapter extends BaseListAdapter<MusicData> {
    private boolean mSelectStatus = false;
    /**
     * -1 means no row is playing, because no position equals it.
     */
    private int mPlayNum = -1;
    private boolean mPaused = false;
    private float mProgress = 0;

    public MusicAdapter(Context context) {
        super(context);
    }

    public void setSelectStatus(boolean selectStatus) {
        mSelectStatus = selectStatus;
    }

    public void setPlayNum(int playNum) {
        mPlayNum = playNum;
        // Reset so a newly chosen row does not start from the previous song's progress.
        mProgress = 0;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.music_item, parent, false);
        }
        MusicData data = mList.get(position);
        TextView title = ViewHolder.get(convertView, R.id.music_title);
        TextView artist = ViewHolder.get(convertView, R.id.music_artist);
        ProgressBar progress = ViewHolder.get(convertView, R.id.music_progress);
        ImageView state = ViewHolder.get(convertView, R.id.music_state);
        CheckBox checkBox = ViewHolder.get(convertView, R.id.music_checkbox);

        title.setText(data.getTitle());
        String name = data.getArtist();
        if (data.getAlbum() != null && !data.getAlbum().isEmpty()) {
            // For artist "A" and album "B" the line reads "A-B"; a null or empty album leaves just
            // the artist.
            name = name + "-" + data.getAlbum();
        }
        artist.setText(name);

        // Both branches set visibility because convertView may be a recycled row that last showed
        // the playing state.
        if (position == mPlayNum) {
            progress.setVisibility(View.VISIBLE);
            // The float is truncated, so 42.9 becomes 42.
            progress.setProgress((int) mProgress);
            state.setVisibility(View.VISIBLE);
            // 暂停时显示播放键，播放时显示暂停键
            state.setImageResource(mPaused ? R.mipmap.icon_play : R.mipmap.icon_pause);
        } else {
            progress.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
        }

        checkBox.setVisibility(mSelectStatus ? View.VISIBLE : View.GONE);
        // The checked state comes from the item's own flag, so it survives scrolling even while
        // the box is hidden.
        checkBox.setChecked(data.isChoose());
        return convertView;
    }
}
