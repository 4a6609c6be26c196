/*
 * Wraps one Retrofit client per base URL. The constructor builds an ApiService with Gson
 * conversion and an RxJava call adapter. execute subscribes a request on the io scheduler and
 * hands onNext to onSuccess and onError to onFailure on the main thread. getInstance lazily
 * creates the shared client for Constant.BASE_URL, and the package-private constructor lets
 * SMSApiManager build another one for its own host.
 */
package com.fenrenex.http;

import android.os.Handler;
import android.os.Looper;

import com.fenrenex.constant.Constant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/** The app's server (Constant.BASE_URL) through Retrofit; results come back on the main thread. */
public class ApiManager {

    private static ApiManager instance;
    private final ApiService apiService;

    /**
     * Runs each task by posting it to a main-looper Handler, so results land on the UI thread.
     */
    static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    ApiManager(String baseUrl) {
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager(Constant.BASE_URL);
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * The returned Subscription can be unsubscribed to drop the callbacks; onCompleted is empty,
     * so a request that completes with no items calls neither callback.
     */
    public <T> Subscription execute(Observable<T> observable, final HttpCallback<T> callback) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(MAIN)
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onSuccess(t);
                    }
                });
    }

    public interface HttpCallback<T> {
        void onSuccess(T t);

        void onFailure(Throwable e);
    }
}
