/*
 * Retrofit endpoint that posts a BlockedCallPaymentData body with the API key in the Key header,
 * parsing the reply into BlockedCallPaymentResponse.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BlockedCallPaymentAPI {
    @POST("/nano/blockedCallPayment")
    Call<BlockedCallPaymentResponse> getStringScalar(
            @Header("Key") String apiKey,
            @Body BlockedCallPaymentData body);
}
