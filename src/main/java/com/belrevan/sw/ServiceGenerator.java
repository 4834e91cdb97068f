package com.belrevan.sw;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the REST clients. The server's address is the system property sw.server, this machine's
 * port 8080 by default; answers are handed to the callbacks on the main thread. The pictures'
 * address is the system property sw.img, the avatars' sw.avatar.
 */
public class ServiceGenerator {

    public static String apiBaseUrl = System.getProperty("sw.server", "http://127.0.0.1:8080/");
    public static String imgBaseUrl = System.getProperty("sw.img", "https://img.example/");
    public static String avatarBaseUrl = System.getProperty("sw.avatar", "https://media.example/");

    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return retrofit.create(serviceClass);
    }
}
