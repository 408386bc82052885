/*
 * Declares the community backend's HTTP endpoints as a Retrofit service interface. Callers get an
 * implementation from RetrofitClient.createService and run each returned Call with enqueue or
 * execute. Paths are relative to the client's base URL and cover login and tokens, posts,
 * comments, teams, user settings, notifications, SMS codes, articles and private chat. Most
 * responses are wrapped in BaseHttpBody with the payload type as its parameter; a few return a raw
 * ResponseBody or a bare Object.
 */
package com.belvotia.community.api;

import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.community.model.ArticleDetail;
import com.belvotia.community.model.ChatList;
import com.belvotia.community.model.CommentBean;
import com.belvotia.community.model.CommentMsg;
import com.belvotia.community.model.GroupCategory;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.model.LoginBean;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.QuoteConvertBean;
import com.belvotia.community.model.RuleContent;
import com.belvotia.community.model.UnreadMsgCountInfo;
import com.belvotia.community.model.UpdateToken;
import com.belvotia.community.model.UserDetailInfo;
import com.belvotia.community.model.UserInfoSettings;
import com.belvotia.community.model.UserSettings;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface CommunityApi {

    @FormUrlEncoded
    @POST("account/login")
    Call<BaseHttpBody<LoginBean>> login(@Field("phone") String phone, @Field("password") String password, @Field("registerId") String registerId);

    @POST("account/updateToken")
    Call<BaseHttpBody<UpdateToken>> refreshToken();

    /**
     * The raw body comes back unconverted, so the caller parses the token out of it itself.
     */
    @GET("qiniu/upToken")
    Call<ResponseBody> getUploadToken();

    @GET("team/myteam")
    Call<BaseHttpBody<List<GroupInfo>>> getMyTeams();

    @FormUrlEncoded
    @POST("post/unlikePost")
    Call<BaseHttpBody<ResponseBody>> unlikePost(@Field("post_id") String postId);

    /**
     * A leading slash makes Retrofit resolve the path from the host root and discard any path in
     * the base URL. unlikePost above has no slash, so under a base path such as api/ the pair
     * would hit different locations.
     */
    @FormUrlEncoded
    @POST("/post/likePost")
    Call<BaseHttpBody<ResponseBody>> likePost(@Field("post_id") String post_id);

    /**
     * Also rooted at the host by its leading slash. page goes in the query string, e.g. page=2.
     */
    @GET("/post/home")
    Call<BaseHttpBody<List<PostBean>>> getHomePosts(@Query("page") int page); //加载用户的社区帖子

    @GET("post/team")
    Call<BaseHttpBody<List<PostBean>>> getTeamPosts(@Query("teamId") String teamId, @Query("page") int page); //加载球队的贴子

    @GET("post/user")
    Call<BaseHttpBody<List<PostBean>>> getUserPosts(@Query("uid") String uid, @Query("page") int page); //加载用户发表的帖子

    @GET("post/loadBestFeed")
    Call<BaseHttpBody<List<PostBean>>> getBestFeed(@Query("page") int page); //获取精华帖

    @GET("post/detail")
    Call<BaseHttpBody<PostBean>> getPost(@Query("id") String id);

    /**
     * Deletion is sent as PUT with a form body, not DELETE.
     */
    @FormUrlEncoded
    @PUT("post/deletePost")
    Call<BaseHttpBody<ResponseBody>> deletePost(@Field("id") String postId);

    @GET("post/canEdit")
    Call<BaseHttpBody<ResponseBody>> canEditPost(@Query("id") String id);

    @GET("post/reportReason")
    Call<BaseHttpBody<RuleContent>> getReportReasons(@Query("team_id") String teamId);

    /**
     * type_id carries the id of the reported post (PostOptionsDialog.reportPost).
     */
    @FormUrlEncoded
    @POST("post/report")
    Call<BaseHttpBody<Object>> reportPost(@Field("team_id") String teamId, @Field("type_id") String typeId, @Field("rule_id") String ruleId);

    /**
     * This shares its name with the private-chat getChatList further down. Java tells the two
     * apart by their parameters: (String, int) here, (String, long, String) there.
     */
    @GET("comment/chatList") //获取跟贴
    Call<BaseHttpBody<List<CommentBean>>> getChatList(@Query("post_id") String postId, @Query("page") int page);

    /**
     * parent is the thread's top-level comment id, or "0" for a direct reply to the post. to_uid
     * and to_comment_id drop out of the form when null, as happens when CommentEditorActivity
     * replies to a post.
     */
    @FormUrlEncoded
    @POST("comment/addComment")
    Call<BaseHttpBody<Object>> addComment(@Field("post_id") String postId, @Field("content") String content,
                   @Field("parent") String parent, @Field("to_uid") String toUid, @Field("to_comment_id") String toCommentId);

    /**
     * parent here is the top-level comment whose replies are paged, matching the parent value that
     * addComment sends.
     */
    @GET("comment/subCommentList") //获取评论回复
    Call<BaseHttpBody<List<CommentBean>>> getSubComments(@Query("parent") String commentId, @Query("page") int page);

    @FormUrlEncoded
    @POST("comment/delete")
    Call<BaseHttpBody<ResponseBody>> deleteComment(@Field("id") String commentId);

    @GET("comment/detail")
    Call<BaseHttpBody<CommentBean>> getComment(@Query("id") String commentId);

    @FormUrlEncoded
    @POST("comment/like")
    Call<BaseHttpBody<Object>> likeComment(@Field("id") String commentId);

    @FormUrlEncoded
    @POST("comment/unlike")
    Call<BaseHttpBody<Object>> unlikeComment(@Field("id") String commentId);

    @GET("team/info")
    Call<BaseHttpBody<GroupInfo>> getTeamInfo(@Query("team_id") String teamId);

    @FormUrlEncoded
    @POST("team/quitTeam")
    Call<BaseHttpBody<Object>> quitTeam(@Field("team_id") String teamId);

    @FormUrlEncoded
    @POST("team/joinTeam")
    Call<BaseHttpBody<Object>> joinTeam(@Field("team_id") String teamId);

    @GET("team/cat")
    Call<BaseHttpBody<List<GroupInfo>>> getCategoryTeams(@Query("category_id") String categoryId, @Query("page") int page);

    @GET("team/subCategory")
    Call<BaseHttpBody<List<GroupCategory>>> getSubCategories(@Query("parent_id") String parentId);

    /**
     * The caller builds the RequestBody, and so its content type and encoding, itself; the created
     * post comes back in the envelope.
     */
    @POST("post/addPost")
    Call<BaseHttpBody<PostBean>> addPost(@Body RequestBody body);

    @GET("user/myInfo")
    Call<BaseHttpBody<UserInfoSettings>> getMyInfo();

    @GET("user/info")
    Call<BaseHttpBody<UserDetailInfo>> getUserInfo(@Query("uid") String uid);

    @FormUrlEncoded
    @PUT("user/changePass")
    Call<BaseHttpBody<Object>> changePassword(@Field("password") String password, @Field("newpass") String newPass);

    @FormUrlEncoded
    @PUT("user/changeNickname")
    Call<BaseHttpBody<ResponseBody>> changeNickname(@Field("nickname") String name);

    @FormUrlEncoded
    @PUT("user/changeAvatar")
    Call<BaseHttpBody<ResponseBody>> changeAvatar(@Field("avatar") String avatar);

    @GET("user/setting")
    Call<BaseHttpBody<UserSettings>> getSettings();

    @FormUrlEncoded
    @POST("user/changePhone")
    Call<BaseHttpBody<Object>> changePhone(@Field("phone") String phone);

    /**
     * Each map entry becomes one form field, so several settings can change in one request.
     */
    @FormUrlEncoded
    @POST("user/changeSetting")
    Call<BaseHttpBody<Object>> changeSettings(@FieldMap Map<String, String> settings);

    @GET("notify/comments")
    Call<BaseHttpBody<List<CommentMsg>>> getCommentMsgs(@Query("page") int page);

    @GET("notify/likes")
    Call<BaseHttpBody<List<CommentMsg>>> getLikeMsgs(@Query("page") int page);

    @GET("notify/unread")
    Call<BaseHttpBody<UnreadMsgCountInfo>> getUnreadCount();

    @FormUrlEncoded
    @POST("sms/verified")
    Call<BaseHttpBody<Object>> verifySms(@Field("mobile") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("sms/send")
    Call<BaseHttpBody<ResponseBody>> sendSms(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("article/vote")
    Call<BaseHttpBody<ResponseBody>> voteArticle(@Field("id") String articleId, @Field("type") String type);

    @FormUrlEncoded
    @POST("article/cancelVote")
    Call<BaseHttpBody<ResponseBody>> cancelVote(@Field("id") String articleId, @Field("type") String type);

    @GET("article/getArticleList")
    Call<BaseHttpBody<List<ArticleDetail>>> getArticleList(@Query("team_id") String teamId, @Query("page") int page);

    @GET("article/getArticleDetail")
    Call<BaseHttpBody<ArticleDetail>> getArticleDetail(@Query("id") String articleId);

    @GET("article/getUserArticle")
    Call<BaseHttpBody<List<ArticleDetail>>> getUserArticles(@Query("uid") String uid, @Query("page") int page);

    @FormUrlEncoded
    @PUT("post/edit")
    Call<BaseHttpBody<ResponseBody>> editPost(@Field("id") String postId, @Field("content") String content);

    @GET("av/convertor")
    Call<BaseHttpBody<QuoteConvertBean>> convertQuote(@Query("url") String url);

    @FormUrlEncoded
    @POST("user/setPass")
    Call<BaseHttpBody<Object>> setPassword(@Field("password") String password);

    @FormUrlEncoded
    @POST("account/smLogin")
    Call<BaseHttpBody<LoginBean>> smsLogin(@Field("mobile") String mobile, @Field("code") String code, @Field("registerId") String registerId);

    /**
     * The result is Call<Object> without the BaseHttpBody envelope, so the response is converted
     * as a plain object.
     */
    @FormUrlEncoded
    @POST("account/delRegisterId")
    Call<Object> deleteRegisterId(@Field("registerId") String registerId);

    // Groups, chat and favourites
    @GET("team/search")
    Call<BaseHttpBody<List<GroupInfo>>> searchGroups(@Query("keyword") String keyword, @Query("page") int page);

    /**
     * One page of the private chat with uid: direction "new" gives the messages after lastId (0 for
     * the newest), "old" the ones before it.
     */
    @GET("chat/list")
    Call<BaseHttpBody<ChatList>> getChatList(@Query("uid") String uid, @Query("last_id") long lastId, @Query("direction") String direction);

    /**
     * addFavor and cancelFavor form a pair keyed by team_id, in the same way as joinTeam and
     * quitTeam.
     */
    @FormUrlEncoded
    @POST("team/addFavor")
    Call<BaseHttpBody<Object>> addFavor(@Field("team_id") String teamId);

    @FormUrlEncoded
    @POST("team/cancelFavor")
    Call<BaseHttpBody<Object>> cancelFavor(@Field("team_id") String teamId);
}
