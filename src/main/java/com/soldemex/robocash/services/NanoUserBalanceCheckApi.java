/*
 * Declares a Retrofit POST to /nano/getNanoBalance that sends the Key header and the balance-check
 * data as JSON.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NanoUserBalanceCheckApi {

    @POST("/nano/getNanoBalance")
    Call<NanoUserBalanceCheckResponse> getStringScalar(@Header("Key") String key, @Body NanoUserBalanceCheckData data);

}
