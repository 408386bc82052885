package com.belvotia.community.model;

/**
 * 回复列表发生变化的广播事件
 */
public final class CommentChangedEvent {
}
