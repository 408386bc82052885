package com.belvotia.community.model;

/**
 * 切换到首页 tab "推荐" 界面
 */
public final class SwitchRecommendTabEvent {


    /**
     * Carries no data; receiving it is the signal.
     */
    public SwitchRecommendTabEvent(){

    }
}
