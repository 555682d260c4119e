/*
 * Retrofit endpoint posting FaucetRequestData with the API key in the Key header, parsing the
 * reply into FaucetRequestResponse.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FaucetRequestAPI {
    @POST("/nano/faucet")
    Call<FaucetRequestResponse> getStringScalar(
            @Header("Key") String apiKey,
            @Body FaucetRequestData body);
}
