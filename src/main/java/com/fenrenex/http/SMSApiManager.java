/*
 * Holds a second ApiManager bound to Constant.SMS_BASE_URL and forwards getApiService and execute
 * to it; its callback type only extends ApiManager's.
 */
package com.fenrenex.http;

import com.fenrenex.constant.Constant;

import rx.Observable;
import rx.Subscription;

/** The SMS-code server (Constant.SMS_BASE_URL), same calls as ApiManager. */
public class SMSApiManager {

    private static SMSApiManager instance;
    private final ApiManager manager = new ApiManager(Constant.SMS_BASE_URL);

    public static synchronized SMSApiManager getInstance() {
        if (instance == null) {
            instance = new SMSApiManager();
        }
        return instance;
    }

    public ApiService getApiService() {
        return manager.getApiService();
    }

    public <T> Subscription execute(Observable<T> observable, HttpCallback<T> callback) {
        return manager.execute(observable, callback);
    }

    public interface HttpCallback<T> extends ApiManager.HttpCallback<T> {
    }
}
