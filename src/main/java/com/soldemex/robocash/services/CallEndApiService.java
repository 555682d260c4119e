/*
 * Retrofit endpoint that posts CallEndQueryData with the key in the Key header; the reply stays a
 * raw, unconverted ResponseBody.
 */
package com.soldemex.robocash.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CallEndApiService {

    @POST("/call/end")
    Call<ResponseBody> getStringScalar(
            @Header("Key") String apiKey,
            @Body CallEndQueryData login);
}
