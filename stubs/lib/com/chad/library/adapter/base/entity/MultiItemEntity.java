/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by Maven Central): only the members
 * this app calls, written from its call sites.
 */
package com.chad.library.adapter.base.entity;

/** An item whose row layout depends on its type (see BaseMultiItemQuickAdapter). */
public interface MultiItemEntity {
    int getItemType();
}
