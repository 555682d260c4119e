/*
 * Declares a Retrofit POST to /call/incoming that sends the Key header and the call query as JSON.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WhiteListApiService {

    @POST("/call/incoming")
    Call<WhiteListCallQueryResponse> getStringScalar(@Header("Key") String key, @Body WhiteListCallQueryData body);
}
