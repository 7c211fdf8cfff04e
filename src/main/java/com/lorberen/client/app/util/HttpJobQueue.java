/*
 * Runs HTTP jobs one after another on the activity's UI thread. Callers append jobs and then call
 * next() once. Each job first supplies its request parameter through a ParamSetter, then builds a
 * Retrofit call that HttpUtil executes. Whether the call succeeds or fails, the queue posts the
 * next step. When the queue is found empty, the complete listener fires.
 */
package com.lorberen.client.app.util;

import android.app.Activity;
import android.util.Log;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.zhy.utils.L;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Response;

public class HttpJobQueue {

    public static final String TAG = "HttpJobQueue";

    public interface CompleteListener {
        void onComplete();
    }
    private CompleteListener completeListener;

    /**
     * Jobs wait here in append order; each is removed when it starts.
     */
    private Queue<HttpJobQueue.Job> jobs = new LinkedList<>();
    private Activity aty;
    private HttpUtil httpUtil;

    /**
     * 回调 setter
     *
     * @param <PARAM>
     */
    public interface ParamSetter<PARAM> {
        void onSet(PARAM param);
        void onError(String errorMsg);
    }

    public static abstract class Job<PARAM, RESP> {

        /**
         * The default supplies a null parameter at once. Overrides may fetch it asynchronously but
         * must call exactly one of onSet or onError, or the queue stops advancing.
         */
        protected void onProvideApiParam(ParamSetter<PARAM> setter) {
            setter.onSet(null);
        }

        public abstract Call<RESP> onProvideApi(PARAM param);

        protected void onApiSuccess(Call<RESP> call, Response<RESP> response) {
        }
    }

    public HttpJobQueue(Activity aty) {
        this.aty = aty;

        httpUtil = new HttpUtil(aty);
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void append(Job job) {
        jobs.offer(job);
    }

    /**
     * Posts to the decor view's message queue, so the next job starts on the UI thread after the
     * current callback has returned.
     */
    public void next() {
        aty.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HttpJobQueue.this._next();
            }
        });
    }

    private <PARAM, RESP> void _next() {
        final Job job = jobs.poll();
        // An empty queue reports completion, including when next() is called before any job was
        // appended.
        if (job == null) {
            L.d(TAG, "next: all job done!");
            if (completeListener != null) {
                completeListener.onComplete();
            }
            return;
        }

        job.onProvideApiParam(new ParamSetter<PARAM>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSet(PARAM param) {
                Call<RESP> call = job.onProvideApi(param);
                L.v(TAG, "job exec - http go");

                httpUtil.go(call, new HttpCallback<RESP>() {
                    @Override
                    public void onSuccess(Call<RESP> call, Response<RESP> response) {
                        job.onApiSuccess(call, response);
                        next();
                    }

                    // An HTTP failure or a parameter failure skips the job and moves on; only
                    // successes reach onApiSuccess.
                    @Override
                    public void onError(int code, String content) {
                        next();
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                Log.e(TAG, String.format(Locale.getDefault(), "%s onProvideData, errorMsg = %s", job, errorMsg));
                next();
            }
        });
    }
}
