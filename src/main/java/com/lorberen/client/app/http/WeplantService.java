/*
 * Declares the Retrofit service interface that maps each server endpoint of the app to one Java
 * method, so Retrofit can generate the implementation at runtime from the annotations. For each
 * method, @GET or @POST gives the HTTP verb and path, and each @Path argument replaces the
 * matching brace placeholder by name. @Query arguments are appended to the URL, @Header arguments
 * become request headers, and @Body objects are serialized by the converter the Retrofit instance
 * was built with. Paths without a scheme resolve against that instance's base URL. Every method
 * returns an unsent Call, so no request is made until the caller runs execute() or enqueue(), and
 * each Call runs only once unless cloned. The interface holds no state, and no method depends on
 * another having been called first.
 */
package com.lorberen.client.app.http;

import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.MyPost;
import com.lorberen.client.app.bean.MyReply;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.OAuthOriginalInfo;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.PostRecommend;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.QuestionLite;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.TransactionRecord;
import com.lorberen.client.app.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 服务端接口定义
 */
public interface WeplantService {

  /**
   * 获取封面图片列表
   */
  @retrofit2.http.GET("api/user/cover") Call<ApiData.BkgImgList> getCovers();

  /**
   * Serializes the SetCover body through the configured converter, and hands the response back as
   * a String rather than a parsed bean.
   */
  @POST("api/user/set/cover") Call<String> setCover(@Body PostBody.SetCover data);

  /**
   * Sends the same kind of typed body as signIn, but it carries no ACCESS_TOKEN_NONE marker,
   * unlike signIn and signUp.
   */
  @POST("api/sign/device") Call<String> signInDevice(@Body PostBody.SignInDevice data);

  /**
   * postIds fills one path segment and is percent-encoded by default, so a "/" inside it becomes
   * %2F instead of adding segments; callers must join several ids themselves.
   */
  @retrofit2.http.GET("api/explore/simple/posts/{ids}") Call<ApiData.AllHotPosts> getSimplePosts(
      @Path("ids") String postIds);

  /**
   * Takes no arguments, so the URL is fixed; it returns the same AppLatestInfo type as
   * getSvcModuleLatestInfo below.
   */
  @retrofit2.http.GET("api/info/latest/app/version/android") Call<ApiData.AppLatestInfo> getAppLatestInfo();

  /**
   * Same response type as getAppLatestInfo, so both results can go through one piece of parsing
   * code even though the endpoints differ.
   */
  @retrofit2.http.GET("api/info/android/svc") Call<ApiData.AppLatestInfo> getSvcModuleLatestInfo();

  /**
   * Both path values are substituted by placeholder name; the long id is written as its decimal
   * text, e.g. checkBlock("user", 42) requests api/block/check/user/42.
   */
  @retrofit2.http.GET("api/block/check/{type}/{id}") Call<ApiData.CheckBlock> checkBlock(@Path("type") String blockType, @Path("id") long deniedId);

  /**
   * Uses the same two path values as checkBlock but POSTs to api/block/{type}/{id}, and returns
   * the same CheckBlock type, so a caller can read the result the same way after either call.
   */
  @retrofit2.http.POST("api/block/{type}/{id}") Call<ApiData.CheckBlock> toggleBlock(@Path("type") String blockType, @Path("id") long deniedId);

  /**
   * The ChangeAvatar object is the whole request body; no path or query values are added.
   */
  @POST("api/upload/avatar") Call<ApiData.ChangeAvatar> changeAvatar(@Body PostBody.ChangeAvatar changeAvatar);

  /**
   * 查看用户是否在黑名单
   */
  @retrofit2.http.GET("api/block/check/user/{uid}") Call<ApiData.BlockStatus> getBlockStatus(@Path("uid") long uid);

  /**
   * 登陆
   */
  @POST("api/sign/in") @ACCESS_TOKEN_NONE Call<ApiData.SignIn> signIn(@Body PostBody.SignIn data);

  /**
   * 第三方登陆
   */
  @POST("api/sign/in/3rd") @ACCESS_TOKEN_NONE Call<ApiData.SignIn> signInByOAuth(@Body OAuthOriginalInfo data);

  /**
   * 绑定 openid
   */
  @POST("api/user/bind/openid") Call<String> bindOpenid(@Body OAuthOriginalInfo oAuthInfo);

  /**
   * 解绑 openid
   */
  @POST("api/user/delete/openid") Call<String> unbindOpenid(@Body OAuthInfo data);

  /**
   * 获取短信验证码
   */
  @POST("api/sign/verify") Call<String> getSmsVerifyCode(@Body PostBody.SmsVerifyCode data);

  /**
   * 注册
   */
  @POST("api/sign/on") @ACCESS_TOKEN_NONE Call<String> signUp(@Body PostBody.SignUp data);

  /**
   * 第一步：验证验证码 成功即返回
   */
  @POST
  Call<String> validateSmsVerifyCode(@Url String url, @Body PostBody.ValidateSmsVerifyCode data);

  /**
   * 第二步：重置密码
   */
  @POST("api/user/set/password") Call<String> resetPassword(@Body PostBody.ResetPassword data);

  // an explore query
  @retrofit2.http.GET("api/explore/all/hot/contents/{tid}")
  Call<ApiData.AllHotPosts> getAllHotPost(
      @Path("tid") long topicId);

  // a general post data query
  @retrofit2.http.GET("api/answer/{aid}")
  Call<ApiData.AnswerDetail> getAnswerDetail(@Path("aid") long answerId);

  // 查询 问题
  @retrofit2.http.GET("api/post/v3/{qid}")
  Call<ApiData.QuestionDetail> getQuestionDetail(
      @Path("qid") long qId);

  // 获取问题的专家
  @retrofit2.http.GET("api/question/experts/{qid}")
  Call<ArrayList<InvitedUser>> getQuestionExperts(
      @Path("qid") long qId);

  // 获取帖子的推荐内容
  @retrofit2.http.GET("api/post/v3.1/recommends/{qid}")
  Call<ArrayList<PostRecommend>> getPostRecommends(@Path("qid") long qId);

  @POST("api/post/v3/toggle/recommend/{qid}") Call<ApiData.ToggleRecommendPost> toggleRecommendPost(@Path("qid") long qId);

  // 抓取文章
  @POST("api/post/v2/fetch/article") Call<ApiData.FetchArticle> fetchArticle(@Body PostBody.FetchArticle data);

  // 请求抓取权限
  @POST("api/post/v2/request/fetch/article") Call<ApiData.CheckArticleCrawlPermission> checkArticleCrawlPermission(@Body PostBody.Url data);

  /**
   * targetType is a normal encoded path segment, so with "answer" and 7 the request goes to
   * api/answer/appreciate/7 with the Pay object as its JSON body.
   */
  @POST("api/{targetType}/appreciate/{id}") Call<ApiData.Appreciate> appreciate(@Path("targetType") String targetType, @Path("id") long targetId, @Body PostBody.Pay pay);

  /**
   * Has the same empty-body POST form as toggleRecommendPost; the aid path value alone selects the
   * answer.
   */
  @POST("api/answer/toggle/favor/{aid}") Call<ApiData.FavorAnswer> favorAnswer(@Path("aid") long aid);

  /**
   * 关注多个专题
   */
  @POST("api/topic/focus/{tIds}") Call<String> followTopicMulti(@Path("tIds") String topicIds);

  /**
   * 关注多个人
   */
  @POST("api/user/focus/{uIds}") Call<String> followUserMulti(@Path("uIds") String userIds);

  /**
   * 关注单个话题
   */
  @POST("api/topic/toggle/focus/{tid}") Call<ApiData.FocusTopic> followTopic(@Path("tid") long topicId);

  /**
   * 关注单个用户
   */
  @POST("api/user/toggle/focus/{uid}") Call<ApiData.FocusUser> followUser(@Path("uid") long uid);

  /**
   * 获取用户关注的人
   */
  @retrofit2.http.GET("api/user/focus/user/{uid}") Call<ApiData.FocusUserList> getFocusedUsers(@Path("uid") long uid);

  /**
   * The generic List element type is taken from the declared return type, which lets the converter
   * build ApiData.RecommendUserItem objects instead of raw maps.
   */
  @GET("api/user/recommend") Call<List<ApiData.RecommendUserItem>> getRecommendUsers();

  /**
   * userIds is a single, percent-encoded path segment, and its contents are formatted by the
   * caller; the response is a List of User.
   */
  @GET("api/user/profile/basic/{ids}") Call<List<User>> getUserInfos(@Path("ids") String userIds);

  /**
   * 更新专题关注网络请求
   */
  @POST("api/explore/update/concerns/{tIds}") Call<String> updateTopicConcerns(@Path("tIds") String topicIds);

  /**
   * An empty-body POST keyed only by the question id.
   */
  @POST("api/question/decline/invite/{qid}") Call<String> declineInvite(@Path("qid") long qId);

  /**
   * The bucket name is used as a path segment; the response is parsed into the upload
   * configuration needed for Qiniu uploads.
   */
  @retrofit2.http.GET("api/upload/token/{buckName}")
  Call<QiniuUploadConfig> getQiniuUploadConfig(@Path("buckName") String bucketName);

  /**
   * Takes a single numeric question id, while unFocusQuestion below takes a String of ids on a
   * different endpoint.
   */
  @POST("api/question/toggle/focus/{qid}") Call<ApiData.FocusQuestion> focusQuestion(@Path("qid") long qId);

  // 取消关注问题
  @POST("api/post/unfocus/{ids}") Call<String> unFocusQuestion(@Path("ids") String questionIds);

  /**
   * The "0" segment is fixed in the path, and only fromId varies; the body comes back as a raw
   * String, so parsing is left to the caller.
   */
  @retrofit2.http.GET("api/feeds/after/0/{fid}") Call<String> getFeeds(@Path("fid") long fromId);

  // get the unanswered questions
  @retrofit2.http.GET("api/timeline/unanswered/0/{fromTime}")
  Call<String> getFeedsUnAnswered(@Path("fromTime") long time);

  // get the timeline of a user
  @retrofit2.http.GET("api/timeline/user/{uid}/{path}/{fromTime}")
  Call<String> getFeedsUser(@Path("uid") long uid, @Path("path") String path, @Path("fromTime") long fromTime);

  // get the feeds of a topic
  @retrofit2.http.GET("api/explore/topic/detail/v2/{tid}/0/{fromTime}/{filterIds}")
  Call<String> getFeedsTopic(
      @Path("tid") long topicId, @Path("fromTime") long fromTime, @Path("filterIds") String loadedIdsString);

  /**
   * fromTime is a long placed in the path, and the response is parsed into TouchHasNew rather than
   * the raw String the feed methods return.
   */
  @GET("api/timeline/touch/{fromTime}")
  Call<ApiData.TouchHasNew> touchTimelineHasNew(@Path("fromTime") long fromTime);

  /**
   * Has no parameters, so every call requests the same URL and the server decides whose data to
   * return.
   */
  @GET("api/user/me") Call<ApiData.LoadMe> loadMe();

  /**
   * The int width and height become decimal path segments, e.g. 720 and 1280 give
   * api/ad/board/720/1280; like signIn it is marked ACCESS_TOKEN_NONE.
   */
  @retrofit2.http.GET("api/ad/board/{width}/{height}")
  @ACCESS_TOKEN_NONE Call<ApiData.Ad> getAd(@Path("width") int width, @Path("height") int height);

  /**
   * An empty-body POST whose only input is the ad id in the path.
   */
  @retrofit2.http.POST("api/ad/toggle/useful/{adid}")
  Call<String> adToggleUseful(@Path("adid") long adId);

  /**
   * Combines a path id and a typed body, so the request targets one question and carries the
   * EditTopic fields as JSON.
   */
  @POST("api/post/edit/topic/{qid}") Call<String> editTopic(@Path("qid") long qId, @Body PostBody.EditTopic data);

  /**
   * Shares its exact URL with testInvalidResult; only the target type differs, so the same
   * response is parsed into PersonalData here and into TestPersonalData there.
   */
  @retrofit2.http.GET("api/user/simple/profile/{uid}") Call<ApiData.PersonalData> getPersonalData(@Path("uid") long uid);

  /**
   * Has neither arguments nor a body, so Retrofit sends an empty POST to a fixed URL.
   */
  @retrofit2.http.POST("api/user/request/flowmate") Call<String> askForFlowMate();
  /**
   * Another argument-free POST with an empty body, returning a raw String.
   */
  @retrofit2.http.POST("api/user/exchange/flow") Call<String> exchangeFlow();

  /**
   * A fixed-URL GET parsed into ExchangeData.
   */
  @GET("api/user/flow/exchange/list") Call<ApiData.ExchangeData> getUserExchangeData();

  /**
   * 提问，添加一个问题
   */
  @POST("api/question/ask") Call<ApiData.Ask> askQuestion(@Body PostBody.AskQuestion data);

  /**
   * 回答问题，创建一个回答
   * api/answer/v2/post/{qid}
   */
  @POST("api/answer/v2/post/{qid}") Call<ApiData.Reply> replyQuestion(@Path("qid") long qId, @Body PostBody.ReplyQuestion data);

  /**
   * 半公开邀请回答用
   */
  @POST("api/post/v2/invite/{qid}") Call<String> quicklyInvite(@Path("qid") long qId, @Body PostBody.Pay data);

  /**
   * 推荐 半公开付费邀请 的费用
   */
  @GET("api/post/v2/invite/fee/{qid}")
  Call<ApiData.Fee> getInviteFee(@Path("qid") long qId);

  /**
   * A fixed-URL GET with no inputs, parsed into InviteStatus.
   */
  @GET("api/promotion/invite/status")
  Call<ApiData.InviteStatus> getInviteStatus();

  /**
   * 邀请某人回答问题
   * api/question/toggle/invite/answer/{qid}/{uid}
   */
  @POST("api/question/toggle/invite/answer/{qid}/{uid}") Call<String> inviteAnswer(@Path("qid") long qId, @Path("uid") long uid);

  // 投票
  @retrofit2.http.POST("api/{type}/vote/{id}") Call<ApiData.Vote> vote(@Path("type") String type, @Path("id") long id, @Body PostBody.Vote data);

  /**
   * count is the only input and goes into the path, e.g. 10 gives api/search/hot/10.
   */
  @retrofit2.http.GET("api/search/hot/{count}") Call<ApiData.HotSearch> getHotSearchKeywords(@Path("count") int count);

  @retrofit2.http.GET("api/explore/topic/{from}/{count}")
  Call<ApiData.PagedList<Topic>> getTopics(@Path("from") int fromWhich, @Path("count") int count, @Query("keyword") String keyword);

  /**
   * Uses the same from/count paging as getTopics, but has no keyword parameter.
   */
  @retrofit2.http.GET("api/explore/user/{from}/{count}")
  Call<ApiData.PagedList<User>> getUsers(@Path("from") int fromWhich, @Path("count") int count);

  /**
   * Takes no amount, unlike getPrepareForWxpay, which puts the amount in the path.
   */
  @GET("api/payment/prepare/alipay")
  Call<ApiData.PayPrepareAlipay> getPrepareForAlipay();

  /**
   * amount is an int written into the path as plain decimal text; the response is parsed into
   * PayPrepareWxpay.
   */
  @GET("api/payment/prepare/wechat/{amount}")
  Call<ApiData.PayPrepareWxpay> getPrepareForWxpay(@Path("amount") int amount);

  /**
   * The PublishRedEnvelop body carries all the input; the result is parsed into RedEnvelopPublish.
   */
  @POST("api/payment/luckymoney/publish")
  Call<ApiData.RedEnvelopPublish> pubRedEnvelop(@Body PostBody.PublishRedEnvelop data);

  /**
   * 获取帖子置顶的价格
   */
  @GET("/api/post/sticky/v2/price/{qid}")
  Call<ApiData.GetStickyPrice> getStickyPrice(@Path("qid") long qId,
                                              @Query("user") String userIds, @Query("plant") String plant,
                                              @Query("location") String location, @Query("fans") int fansCount,
                                              @Query("type") String type);

  /**
   * Shares its path with postStickyGet; the POST verb and the PostStickySet body are what separate
   * setting sticky data from loading it.
   */
  @POST("api/post/sticky/v2/{qid}")
  Call<ApiData.PostStickySet> postStickySet(@Path("qid") long qId, @Body PostBody.PostStickySet data);

  /**
   * 加载帖子的置顶信息
   */
  @GET("api/post/sticky/v2/{qid}")
  Call<ApiData.PostStickyGet> postStickyGet(@Path("qid") long qId);

  /**
   * 获取红包详情
   */
  @GET("api/payment/luckymoney/view/{rid}")
  Call<ApiData.RedEnvelopDetail> getRedEnvelopDetail(@Path("rid") long redEnvelopId);

  /**
   * 红包状态
   */
  @GET("api/payment/luckymoney/status/{lmid}")
  Call<ApiData.RedEnvelopInfo> getRedEnvelopStatus(@Path("lmid") long id);

  /**
   * 抢红包
   */
  @POST("api/payment/luckymoney/grab/{id}")
  Call<ApiData.RedEnvelopInfo> grabRedEnvelop(@Path("id") long id, @Body PostBody.LockedRedEnvelop postData);

  /**
   * A fixed-URL GET with no inputs.
   */
  @GET("api/payment/my/luckymoney")
  Call<ApiData.RedEnvelopHistory> getMyRedEnvelops();

  /**
   * A fixed-URL GET parsed into VipAndLiveness.
   */
  @GET("api/user/vip/liveness")
  Call<ApiData.VipAndLiveness> getVipAndLiveness();

  /**
   * A fixed-URL GET parsed into ForwardsData.
   */
  @GET("api/user/forward")
  Call<ApiData.ForwardsData> getMyForward();

  /**
   * A fixed-URL GET parsed into FavorPosts.
   */
  @GET("api/user/favor/app")
  Call<ApiData.FavorPosts> getMyFavor();

  /**
   * A fixed-URL GET parsed into WalletSummary.
   */
  @GET("api/payment/balance")
  Call<ApiData.WalletSummary> getWalletSummary();

  /**
   * The path is under resource/ rather than api/, but it is still relative, so it resolves against
   * the same base URL; the body is parsed as a list of Help items.
   */
  @GET("resource/wallet-tip.json")
  Call<List<ApiData.Help>> getWalletHelp();

  /**
   * The element type TransactionRecord comes from the generic return type, so the converter builds
   * a typed list.
   */
  @GET("api/payment/transaction/list")
  Call<List<TransactionRecord>> getWalletRecords();

  /**
   * The coordinate string goes in a request header named "coordination", not in the URL, and
   * Retrofit leaves the header out when the value is null.
   */
  @retrofit2.http.GET("api/weather") Call<ApiData.Weather> getWeather(@Header("coordination") String coordination);

  // 获取 精选 里面常住的内容
  @retrofit2.http.GET("api/explore/v2/{fromTime}")
  Call<ApiData.Explore> getExplore(@Path("fromTime") long ceilingTime);

  /**
   * A relative path under resource/, whose JSON comes back unparsed as a String.
   */
  @retrofit2.http.GET("resource/product.json") Call<String> getResProductJson();



  /**
   * 获取坐标对应的地理位置
   */
  @retrofit2.http.GET("http://api.map.baidu.com/geocoder/v2/") Call<ApiData.GeoAddressData> coordinateToAddress(@Query("ak") String accessKey, @Query("location") String coordination, @Query("output") String outputFormat);

  /**
   * 建议反馈
   */
  @retrofit2.http.POST("api/feedback") Call<String> feedback(@Body PostBody.Feedback data);

  /**
   * The UpdateProfile body is the only input.
   */
  @POST("api/user/update/profile") Call<String> updateProfile(@Body PostBody.UpdateProfile data);

  /**
   * 个人 动态 列表 获取
   */
  @retrofit2.http.GET("api/user/{uid}/{type}/{from}/{count}")
  Call<ApiData.PagedList<MyPost>> getMyPosts(@Path("uid") long userId, @Path("type") String type, @Path("from") int from, @Path("count") int count);

  /**
   * 获取用户的回答列表
   */
  @retrofit2.http.GET("api/user/answer/{uid}/{from}/{count}")
  Call<ApiData.PagedList<MyReply>> getMyAnswers(@Path("uid") long userId, @Path("from") int from, @Path("count") int count);

  /**
   * 获取用户的所有评论包括 回答回复旗下的评论，公开评论
   */
  @retrofit2.http.GET("api/user/comments/all/{uid}/{from}/{count}")
  Call<ApiData.PagedList<MyReply>> getMyComments(@Path("uid") long userId, @Path("from") int from, @Path("count") int count);

  /**
   * 新添加 评论
   */
  @retrofit2.http.POST("api/{commentType}/comment/{postId}/{replyCid}")
  Call<ApiData.NewComment> newComment(@Path(value = "commentType",
      encoded = true) String type, @Path("postId") long postId, @Path("replyCid") long replyCid,
                              @Body PostBody.NewComment data);

  /**
   * An empty-body POST keyed by the question id.
   */
  @retrofit2.http.POST("api/question/remove/{qid}") Call<String> removeQuestion(@Path("qid") long qId);

  /**
   * An empty-body POST keyed by the answer id.
   */
  @retrofit2.http.POST("api/answer/remove/{aid}") Call<String> removeAnswer(@Path("aid") long aId);

  /**
   * commentType is declared encoded = true, so Retrofit inserts it without percent-encoding, and a
   * "/" in the value would add path segments instead of becoming %2F.
   */
  @retrofit2.http.POST("api/{commentType}/comment/remove/{cid}")
  Call<String> deleteComment(@Path(value = "commentType",
      encoded = true) String commentType, @Path("cid") long cid);

  /**
   * 通知红点，是否有新的通知
   */
  @retrofit2.http.GET("api/notification/unread/type/v2") Call<ApiData.NotifyCheckUnread> notifyCheckUnread();

  /**
   * Retrofit binds path values by placeholder name, not by argument order, so notifyFetch("x",
   * 100, 20) requests api/notification/x/20/100, because count comes before from in the URL.
   */
  @retrofit2.http.GET("api/notification/{type}/{count}/{from}")
  Call<ApiData.NotifyFetch> notifyFetch(@Path("type") String type, @Path("from") long from, @Path("count") int count);

  /**
   * type is a normal encoded path segment; the POST has an empty body.
   */
  @retrofit2.http.POST("api/notification/read/type/{type}") Call<String> notifySetRead(@Path("type") String type);

  // 点赞
  @retrofit2.http.POST("api/{type}/toggle/up/{id}") Call<ApiData.Zan> zan(@Path(value = "type",
      encoded = true) String type, @Path("id") long id);

  // 评论点赞
  @retrofit2.http.POST("api/{commentType}/toggle/up-comment/{cid}")
  Call<ApiData.Zan> voteComment(@Path(value = "commentType",
      encoded = true) String commentType, @Path("cid") long cid);

  /**
   * 反映违法内容
   */
  @retrofit2.http.POST("api/report") Call<String> reportViolate(@Body PostBody.ReportViolate data);

  // 评论
  @retrofit2.http.GET("api/{type}/comments/{id}") Call<List<Comment>> getComments(@Path("type") String type, @Path("id") long id);

  /**
   * The Withdraw body carries all inputs, and the reply is returned as a raw String.
   */
  @retrofit2.http.POST("api/payment/withdraw") Call<String> withdrawCash(@Body PostBody.Withdraw data);

  /**
   * tIds is one encoded path segment that holds whatever id list the caller built.
   */
  @retrofit2.http.GET("api/topic/base/{tIds}") Call<ApiData.GetTopicByIds> getTopicInfoByIds(@Path("tIds") String tIds);

  /**
   * 搜索专题
   */
  @retrofit2.http.GET("api/search/{keyword}/topic/{from}/{count}")
  Call<ApiData.PagedList<Topic>> searchTopic(@Path("keyword") String keyword, @Path("from") long from, @Path("count") int count);

  /**
   * 搜索专题，仅作物
   */
  @retrofit2.http.GET("api/search/{keyword}/topic/{from}/{count}?cropOnly=1")
  Call<ApiData.PagedList<Topic>> searchTopicCropOnly(@Path("keyword") String keyword, @Path("from") long from, @Path("count") int count);

  /**
   * 搜索普通用户
   */
  @retrofit2.http.GET("api/search/{keyword}/user/{from}/{count}")
  Call<ApiData.PagedList<User>> searchUser(@Path("keyword") String keyword, @Path("from") long from, @Path("count") int count);

  // 测试 404 错误处理
  @retrofit2.http.GET("api/question/forward/{qid}")
  Call<String> testHttpError404(@Path("qid") long qId, @Query("shareType") String shareType);

  // 测试无效返回结果的处理
  @retrofit2.http.GET("api/user/simple/profile/{uid}")
  Call<ApiData.TestPersonalData> testInvalidResult(@Path("uid") long userId);

  /**
   * Uses the same path and shareType query as testHttpError404, but with POST; a null shareType
   * drops the query parameter.
   */
  @POST("api/question/forward/{qid}")
  Call<String> touchForward(@Path("qid") long qId, @Query("shareType") String shareType);

  /**
   * Overloads searchUser by parameter count, with the paging fixed at 0/100 in the path and a
   * different result type, SearchUserResult.
   */
  @GET("api/search/{keyword}/user/0/100")
  Call<ApiData.SearchUserResult> searchUser(@Path("keyword") String key);

  /**
   * 搜索某个人的 动态 问题/回答
   */
  @retrofit2.http.GET("api/search/user/{uid}/{type}/{keyword}/{from}/{count}")
  Call<ApiData.UserDynamics> searchUserDynamic(@Path("uid") long uid, @Path("type") String type, @Path("keyword") String keyword, @Path("from") int from, @Path("count") int count);

  /**
   * 搜索问题
   */
  @retrofit2.http.GET("api/search/{keyword}/question/{from}/{count}")
  Call<ApiData.PagedList<QuestionLite>> searchQuestion(@Path("keyword") String keyword, @Path("from") long from, @Path("count") int count);

  /**
   * An empty-body POST keyed by the uid.
   */
  @retrofit2.http.POST("api/block/deny/{uid}") Call<String> blockDeny(@Path("uid") long uid);

  /**
   * Has the same shape as blockDeny on a different path segment.
   */
  @retrofit2.http.POST("api/block/user/{uid}") Call<String> blockUser(@Path("uid") long uid);

  /**
   * Lite Pm
   */
  @GET("api/message/mid/{latestMid}")
  Call<List<PmMessage>> pmGetMessages(@Path("latestMid") long latestMid);

  /**
   * The argument is bound to the {uid} placeholder even though the Java parameter is named
   * chatterUid; only the annotation name matters.
   */
  @POST("api/message/read/{uid}")
  Call<String> pmMarkRead(@Path("uid") long chatterUid);

  /**
   * Sends the chatter uid, the latest message id and a SendPm body, and gets back the same List of
   * PmMessage type that pmGetMessages returns.
   */
  @POST("api/message/send/{chatterUid}/mid/{latestMid}")
  Call<List<PmMessage>> pmSendMessage(@Path("chatterUid") long chatterUid, @Path("latestMid") long latestMid,
                                      @Body PostBody.SendPm data);






  /**
   * 获取相关图片
   */
  @GET("api/pf/related/collection/{clid}/{count}")
  Call<List<PfApiData.ImageDetail>> pfGetRelatedImages(@Path("clid") long clid, @Path("count") long count);

  /**
   * The placeholder is {cid} while the Java parameter is clid; Retrofit uses the annotation's
   * name, so the value fills {cid}.
   */
  @GET("api/pf/follows/{cid}")
  Call<ArrayList<PfApiData.ImageDetail>> pfGetTimeline(@Path("cid") long clid);

  /**
   * 获取分享板列表
   */
  @GET("api/pf/board/list/{uid}")
  Call<ArrayList<PfApiData.Board>> pfListBoard(@Path("uid") long uid);

  /**
   * 获取分享板详情
   */
  @GET("api/pf/board/{bid}")
  Call<PfApiData.BoardDetail> pfBoardDetail(@Path("bid") long bid);

  /**
   * 创建分享板
   */
  @POST("api/pf/new/board")
  Call<PfApiData.Board> pfNewBoard(@Body PostBody.PfNewBoard data);

  /**
   * 编辑分享板
   */
  @POST("api/pf/edit/board/{bid}")
  Call<String> pfEditBoard(@Path("bid") long bid, @Body PostBody.PfNewBoard data);

  /**
   * An empty-body POST keyed by the board id.
   */
  @POST("api/pf/delete/board/{bid}")
  Call<String> pfDeleteBoard(@Path("bid") long bid);

  /**
   * 切换分享板的关注状态
   */
  @POST("api/pf/toggle/follow/board/{bid}")
  Call<PfApiData.Follow> pfToggleFollowBoard(@Path("bid") long bid);

  /**
   * 收藏产品
   */
  @POST("api/pf/collect/{pid}/{bid}")
  Call<String> pfCollection(@Path("pid") long pid, @Path("bid") long bid, @Body PostBody.PfCollection data);

  /**
   * 编辑图片
   */
  @POST("api/pf/edit/collection/{clid}")
  Call<PfApiData.ImageDetail> pfEditCollection(@Path("clid") long clid, @Body PostBody.PfEditCollection data);

  /**
   * An empty-body POST keyed by the collection id.
   */
  @POST("api/pf/uncollect/{clid}")
  Call<String> pfUnCollection(@Path("clid") long clid);

  /**
   * Unlike the typed PostBody classes, the body is a free-form String map, so any key/value pairs
   * the caller adds are serialized as they are.
   */
  @POST("api/pf/fill/info/{pid}")
  Call<String> pfFillInfo(@Path("pid") long pid, @Body Map<String, String> data);

  /**
   * 获取图片详情
   */
  @GET("api/pf/collection/{clid}")
  Call<PfApiData.ImageDetail> pfGetImage(@Path("clid") long clid);

  /**
   * 获取图片评论
   */
  @GET("api/pf/moments/{pid}/{count}")
  Call<PfApiData.Moments> pfGetImageMoments(@Path("pid") long pid, @Path("count") int count);

  /**
   * 删除评论
   */
  @POST("api/pf/comment/remove/{cid}")
  Call<String> pfDeleteComment(@Path("cid") long cid);

  /**
   * 提交一个新评论
   */
  @POST("api/pf/comment/{pid}/{replyCid}")
  Call<ApiData.NewComment> pfNewComment(@Path("pid") long pid, @Path("replyCid") long replyCid, @Body PostBody.NewComment data);

  /**
   * 喜欢图片
   */
  @POST("api/pf/toggle/like/{pid}")
  Call<String> pfToggleLikeImage(@Path("pid") long pid);

  /**
   * 查看我喜欢的图片
   */
  @GET("api/pf/profile/likes/{uid}/{fromTime}")
  Call<ArrayList<PfApiData.ImageDetail>> pfProfileLikes(@Path("uid") long uid, @Path("fromTime") long fromTime);

  /**
   * 获取我的收藏夹
   */
  @GET("api/pf/profile/collections/{uid}/{clid}")
  Call<ArrayList<PfApiData.ImageDetail>> pfProfileCollections(@Path("uid") long uid, @Path("clid") long limitClid);

  /**
   * 获取个人信息统计
   */
  @GET("api/pf/profile/summary/{uid}")
  Call<PfApiData.ProfileSummary> pfProfileSummary(@Path("uid") long uid);

  /**
   * 查询关注的分享板
   */
  @GET("api/pf/profile/followed/boards/{uid}")
  Call<ArrayList<PfApiData.Board>> pfFollowedBoards(@Path("uid") long uid);

  /**
   * 更新点赞
   */
  @POST("api/pf/toggle/up/comment/{cid}")
  Call<ApiData.Zan> pfUpComment(@Path("cid") long cid);

  /**
   * 获取附近的图片
   */
  @GET("api/pf/nearby/collection/{lat}/{lon}")
  Call<List<PfApiData.ImageDetail>> pfGetNearbyImages(@Path("lat") double lat, @Path("lon") double lon);


  /**
   * 匹配超链接的商品 id
   */
  @GET("api/pf/product/of/url/{url}")
  Call<PfApiData.GetPid> pfGetPid(@Path("url") String url);

  /**
   * 搜索商品
   */
  @GET("api/search/{keyword}/product/{from}/{count}")
  Call<ApiData.PagedList<PfApiData.ImageDetail>> searchProduct(@Path("keyword") String keyword, @Path("from") long from,
                                                    @Path("count") int count);

  /**
   * 搜索分享板
   */
  @GET("api/search/{keyword}/board/{from}/{count}")
  Call<ApiData.PagedList<PfApiData.Board>> searchBoard(@Path("keyword") String keyword, @Path("from") long from,
                                            @Path("count") int count);

  /**
   * 获取热门分享信息
   */
  @GET("api/pf/hot/constant")
  Call<PfApiData.HotConstant> pfGetHotConstant();

  /**
   * 获取专题产品流
   */
  @GET("api/pf/topic/products/{tid}/{fromPid}")
  Call<PfApiData.TopicProducts> pfTopicProducts(@Path("tid") long tid, @Path("fromPid") long fromPid);

  /**
   * 分享新产品
   */
  @POST("api/pf/new/product/{bid}")
  Call<PfApiData.NewProduct> pfNewProduct(@Path("bid") long bid, @Body PostBody.PfNewProduct data);

  /**
   * 通过缓存hash值获取url
   */
  @GET("api/pf/url/from/hash/{hash}")
  Call<PfApiData.UrlFromHash> pfUrlFromHash(@Path("hash") String hash);

  /**
   * 检查商品是否已经存在
   */
  @GET("api/pf/search/{name}/{value}")
  Call<String> pfSearchProductInfoStocked(@Path("name") String name, @Path("value") String value);

}
