/*
 * Declares a Retrofit POST to /nano/userSend that sends the Key header and the send data as JSON.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NanoUserSendAPI {

    @POST("/nano/userSend")
    Call<NanoUserSendResponse> getStringScalar(@Header("Key") String key, @Body NanoUserSendData data);

}
