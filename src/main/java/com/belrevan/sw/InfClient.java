/*
 * Retrofit interface for the event and danger endpoints. Each call sends the token as the "token"
 * query parameter and returns the JSONMsg wrapper. The POST methods also send every field as a URL
 * query parameter rather than in a request body.
 */
package com.belrevan.sw;

import com.belrevan.sw.model.JSONMsg;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface InfClient {
    @GET("rest/m/information/selectDangerList")
    Call<JSONMsg> selectDangerList(@Query("token") String secretToken);
    @GET("rest/m/index/selectDangerInfoList")
    Call<JSONMsg> selectDangerInfoList(@Query("token") String secretToken, @Query("dangerID") int dangerID);
    @GET("rest/m/information/selectEventInfoList")
    Call<JSONMsg> selectEventInfoList(@Query("token") String secretToken);
    /**
     * status is sent as given. EventDetailActivity uses "0" for untreated and "1" for completed
     * events.
     */
    @GET("rest/m/information/selectUndo")
    Call<JSONMsg> selectUndo(@Query("token") String secretToken, @Query("status") String status);
    @GET("rest/m/more/selectSysuserDetail")
    Call<JSONMsg> selectSysuserDetail(@Query("token") String token, @Query("id") int id);
    @GET("rest/m/information/selectAll")
    Call<JSONMsg> selectAll(@Query("token") String token, @Query("title") String title, @Query("address") String address,@Query("content") String content);
    /**
     * pic is a single string, like the pic value an event carries, not a file; images go through
     * FileUploadService.
     */
    @POST("rest/m/index/insertDangerInfo")
    Call<JSONMsg> insertDangerInfo(@Query("token") String token, @Query("content") String content,@Query("status") String status,@Query("pic") String pic,@Query("dangerID") String dangerID);
    @POST("rest/m/index/insertEventInfo")
    Call<JSONMsg> insertEventInfo(@Query("token") String token, @Query("title") String title,@Query("lng") String lng,@Query("lat") String lat,@Query("address") String address,@Query("content") String content,@Query("pic") String pic);
    /**
     * Used by EventDetailActivity with status "0" or "1" and the event's int id. Title and content
     * arrive already trimmed by EventContentActivity.
     */
    @POST("rest/m/index/updateEventInfo")
    Call<JSONMsg> updateEventInfo(@Query("token") String token, @Query("title") String title,@Query("content") String content,@Query("status") String status,@Query("id") int id);
    @POST("rest/m/index/insertDanger")
    Call<JSONMsg> insertDanger(@Query("token") String token,@Query("title") String title,@Query("lng") String lng,@Query("lat") String lat,@Query("address") String address,@Query("pic") String pic,@Query("content") String content);
}
