/*
 * Lists four post kinds: text, image, video and article.
 */
package com.belvotia.community.model;

public enum PostType {
    TEXT,
    IMAGE,
    VIDEO,
    ARTICLE;
}
