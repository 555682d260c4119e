/*
 * Declares a Retrofit POST to /payment/crypto/save, the same path NanoAccountUpdateAPI uses, with
 * its own request and response types.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PaymentCryptoSaveApi {

    @POST("/payment/crypto/save")
    Call<PaymentCryptoSaveResponse> getStringScalar(@Header("Key") String key, @Body PaymentCryptoSaveData data);

}
