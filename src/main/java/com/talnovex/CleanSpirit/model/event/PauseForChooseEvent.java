/*
 * Holds a current image path, a question text, a source app name and a list of image paths, all
 * set together by the constructor and each replaceable through its setter; the class only stores
 * and returns these values.
 */
package com.talnovex.CleanSpirit.model.event;

import java.util.List;

/**
 * 用来比较不同的图
 */

public class PauseForChooseEvent {
    // 当前显示的是哪个图片的路径
    private String currentPath;
    // 询问语句
    private String tip;
    // 来自哪个app
    private String fromApp;

    /**
     * The list reference is kept as passed in, so later changes the caller makes through that list
     * show up here.
     */
    private List<String> imagePaths;

    public PauseForChooseEvent(String currentPath, String tip, String fromApp, List<String> imagePaths) {
        this.currentPath = currentPath;
        this.tip = tip;
        this.fromApp = fromApp;
        this.imagePaths = imagePaths;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * getFormApp and setFormApp read and write the fromApp field.
     */
    public String getFormApp() {
        return fromApp;
    }

    public void setFormApp(String fromApp) {
        this.fromApp = fromApp;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
