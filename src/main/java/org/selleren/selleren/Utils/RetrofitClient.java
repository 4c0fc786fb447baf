package org.selleren.selleren.Utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import org.selleren.selleren.R;

/** The one Retrofit client of the app, talking to the server named by R.string.api_base_url. */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final Api api;

    private RetrofitClient() {
        // Answers are handed to the callbacks on the main thread, as Retrofit does on a device
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                new Handler(Looper.getMainLooper()).post(command);
            }
        };

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.api_base_url))
                // Scalars first: plain @Part strings and numbers go as text, not as JSON
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .build();
        api = retrofit.create(Api.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
