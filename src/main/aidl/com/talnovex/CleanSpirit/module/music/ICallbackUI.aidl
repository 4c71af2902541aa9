// 功能:音乐播放服务回调界面的接口（MusicService 调用，MusicPresenter 实现）
package com.talnovex.CleanSpirit.module.music;

interface ICallbackUI {
    void onTime(int current, int total);
    void onIsPlaying(int num);
    void onCompletion();
    void onExit();
    void onPause();
    void onStopOver();
}
