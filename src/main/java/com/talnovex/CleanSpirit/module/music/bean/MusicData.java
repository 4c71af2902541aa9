/*
 * Row of the music_data table holding one song's title, artist, album and file path, with an
 * auto-increment _id. The choose flag has no column annotation and marks the song as selected in
 * the list's multi-select mode; MusicAdapter reads it for the checkbox.
 */
package com.talnovex.CleanSpirit.module.music.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:一首解析过的歌曲(音乐列表的一行)，按路径缓存在数据库里
 */
@Table("music_data")
public class MusicData {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    private long id;
    @Column("_album")
    private String album;
    @Column("_artist")
    private String artist;
    @Column("_path")
    private String path;
    @Column("_title")
    private String title;
    // 是否被选中(多选删除用)
    private boolean choose;

    public MusicData() {
    }

    /**
     * _id stays 0 here and is assigned on insert through AUTO_INCREMENT.
     */
    public MusicData(String album, String artist, String path, String title) {
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
