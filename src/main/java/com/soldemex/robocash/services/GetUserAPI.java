/*
 * Retrofit endpoint posting GetUserData with the API key in the Key header, parsing the reply into
 * GetUserResponse.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GetUserAPI {
    @POST("/user/getUser")
    Call<GetUserResponse> getStringScalar(
            @Header("Key") String apiKey,
            @Body GetUserData body);
}
