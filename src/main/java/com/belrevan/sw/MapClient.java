/*
 * Declares Retrofit requests: seven GET endpoints under rest/m/index each return a list filtered
 * by a name or title and an address-like field, and one POST logs a location. Every method takes
 * the token first and sends all its arguments as URL query parameters. Retrofit leaves a null
 * @Query out of the URL, so passing null drops that filter.
 */
package com.belrevan.sw;

import com.belrevan.sw.model.JSONMsg;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MapClient {

    /**
     * 查询建筑物列表
     */
    @GET("rest/m/index/selectArchitectureList")
    Call<JSONMsg> selectArchitectureList(@Query("token") String token,
                                         @Query("name")String name,
                                         @Query("address")String address);

    @GET("rest/m/index/selectGatesList")
    Call<JSONMsg> selectGatesList(@Query("token") String token,
                                         @Query("name")String name,
                                         @Query("address")String address);

    /**
     * Pipes filter on startAddress rather than address.
     */
    @GET("rest/m/index/selectPipeList")
    Call<JSONMsg> selectPipeList(@Query("token") String token,
                                         @Query("name")String name,
                                         @Query("startAddress")String startAddress);

    @GET("rest/m/index/selectSenseList")
    Call<JSONMsg> selectSenseList(@Query("token") String token,
                                         @Query("name")String name,
                                         @Query("address")String address);

    /**
     * Events and dangers filter on title instead of name.
     */
    @GET("rest/m/index/selectEventInfoList")
    Call<JSONMsg> selectEventInfoList(@Query("token") String token,
                                         @Query("title")String title,
                                         @Query("address")String address);

    @GET("rest/m/index/selectDangerList")
    Call<JSONMsg> selectDangerList(@Query("token") String token,
                                         @Query("title")String title,
                                         @Query("address")String address);

    @GET("rest/m/index/selectManholeList")
    Call<JSONMsg> selectManholeList(@Query("token") String token,
                                      @Query("name")String name,
                                      @Query("address")String address);

    /**
     * Although this is a POST, lng, lat and address travel as query parameters, with no request
     * body.
     */
    @POST("rest/m/locationLog/insertLocationLog")
    Call<JSONMsg> insertLocationLog(@Query("token") String token,
                               @Query("lng")String lng,
                               @Query("lat")String lat,
                               @Query("address")String address);


}
