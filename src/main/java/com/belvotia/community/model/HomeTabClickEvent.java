package com.belvotia.community.model;

/**
 * 首页标签菜单点击事件
 */
public final class HomeTabClickEvent {
}
