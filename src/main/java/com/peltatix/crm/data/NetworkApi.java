/*
 * Retrofit interface declaring one GET request to a fixed absolute URL, with the raw response body
 * delivered as an RxJava Observable.
 */
package com.peltatix.crm.data;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

import rx.Observable;

public interface NetworkApi {

    @GET("https://www.baidu.com/")
     Observable<ResponseBody> getBaiduPage();
}
