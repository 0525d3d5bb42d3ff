// Stand-in for the Baidu ApiStore SDK (not served by any registry): sends the call over OkHttp 3
// with the parameters as its query (the app calls it with GET).
package com.baidu.apistore.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.apistore.sdk.network.Parameters;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiStoreSDK {

    private static final OkHttpClient client = new OkHttpClient();

    public static void execute(String url, String method, Parameters params, final ApiCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(query.build()).method(method, null).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(-1, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    answer(response.code(), response.body().string(), null);
                } catch (IOException e) {
                    answer(response.code(), null, e);
                } finally {
                    response.close();
                }
            }

            private void answer(final int status, final String body, final Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (e == null && status >= 200 && status < 300) {
                                callBack.onSuccess(status, body);
                            } else {
                                callBack.onError(status, body, e);
                            }
                        } finally {
                            callBack.onComplete();
                        }
                    }
                });
            }
        });
    }
}
