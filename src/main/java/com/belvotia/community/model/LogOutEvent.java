package com.belvotia.community.model;

/**
 * 退出登录广播事件
 */
public final class LogOutEvent {
}
