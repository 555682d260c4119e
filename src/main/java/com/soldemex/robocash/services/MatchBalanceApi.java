/*
 * Retrofit endpoint posting MatchBalanceData with the API key in the Key header, parsing the reply
 * into MatchBalanceResponse.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MatchBalanceApi {
    @POST("/nano/matchBalance")
    Call<MatchBalanceResponse> getStringScalar(
            @Header("Key") String apiKey,
            @Body MatchBalanceData body);
}
