/*
 * Retrofit interface for a single multipart POST: one file part and one description part, with the
 * token sent as a URL query parameter.
 */
package com.belrevan.sw;

import com.belrevan.sw.model.JSONMsg;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The escaped quotes in the file part's name put filename="image.jpg" into its Content-Disposition
 * header, so the server sees a file upload named image.jpg whatever the real file is.
 */
public interface FileUploadService {
    /**
     * <b>POST</b>
     * Multipart 给 API 的使用者，如果你要上传⽂文件，就必须加上这个注解。其它场景不需要加这个注解。
     * POST 注意，这是针对服务器的 URL
     * Part 这里注释的是对服务器端程序的要求，服务器要支持指定参数的类型
     */
    @Multipart
    @POST("rest/m/common/upload")
    Call<JSONMsg> upload(@Query("token") String token,
                         @Part("file\"; filename=\"image.jpg") RequestBody file,
                         @Part("description") RequestBody description);
}
