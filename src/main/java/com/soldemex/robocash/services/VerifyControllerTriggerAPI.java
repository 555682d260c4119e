/*
 * Declares a Retrofit POST to the verification path exactly as written, trailing slash included,
 * with the Key header and a JSON body.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface VerifyControllerTriggerAPI {

    @POST("/verification/gwKpM2PG96Cy48/")
    Call<VerifyControllerTriggerResponse> getStringScalar(@Header("Key") String key, @Body VerifyControllerTriggerData data);
}
