package com.talnovex.CleanSpirit.app.bean;

/**
 * 功能:SD卡扫描完成
 */
public class ScanSDCardOKEvent {
}
