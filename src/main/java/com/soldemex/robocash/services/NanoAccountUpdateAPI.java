/*
 * Declares a Retrofit POST to /payment/crypto/save that sends the Key header and a JSON update
 * body.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NanoAccountUpdateAPI {

    @POST("/payment/crypto/save")
    Call<NanoAccountUpdateResponse> getStringScalar(@Header("Key") String key, @Body NanoAccountUpdateData data);

}
