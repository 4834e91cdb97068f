/*
 * Retrofit call that streams the file at a path relative to the base URL, so the body is not
 * buffered whole in memory.
 */
package com.belrevan.sw.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface RestService {

	@Streaming
    @GET("{filename}")
    Call<ResponseBody> downBitmaps(@Path("filename") String filename);
}
