/*
 * Declares a Retrofit POST to /verification/confirm that sends the Key header and the confirmation
 * data as JSON.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface VerifyControllerConfirmAPI {

    @POST("/verification/confirm")
    Call<VerifyControllerConfirmResponse> getStringScalar(@Header("Key") String key, @Body VerifyControllerConfirmData data);
}
