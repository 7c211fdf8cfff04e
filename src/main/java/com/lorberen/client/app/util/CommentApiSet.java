/*
 * Groups the Retrofit calls for comments: listing, up-voting, posting a new comment and deleting,
 * where the last three each take a long id.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.PostBody;

import java.util.List;

import retrofit2.Call;

public interface CommentApiSet {
    Call<List<Comment>> apiListComments();
    Call<ApiData.Zan> apiUpComment(long id);

    Call<ApiData.NewComment> apiNewComment(long id, PostBody.NewComment body);

    Call<String> apiDeleteComment(long id);
}
