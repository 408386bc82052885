package com.belvotia.community.model;

public final class VoteType {
    /**
     * Vote states are sent as strings; an empty string means no vote.
     */
    public static final String VOTE_UP = "upvote";
    public static final String VOTE_DOWN = "downvote";
    public static final String VOTE_NONE = "";
}
