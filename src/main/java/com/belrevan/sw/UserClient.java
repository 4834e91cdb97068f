package com.belrevan.sw;

import com.belrevan.sw.model.JSONMsg;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Login answers msg {"token": ..., "sysuser": {...}}; register answers a message either way.
 */
public interface UserClient {
    @POST("rest/m/user/login")
    Call<JSONMsg> login(@Query("loginName") String loginName, @Query("pwd") String pwd);
    @POST("rest/m/user/register")
    Call<JSONMsg> register(@Query("loginName") String loginName, @Query("pwd") String pwd, @Query("activeCode") String activeCode);
}
