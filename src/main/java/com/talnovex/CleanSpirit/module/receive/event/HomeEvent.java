package com.talnovex.CleanSpirit.module.receive.event;

/**
 * 功能:用户按了HOME键
 */
public class HomeEvent {
}
