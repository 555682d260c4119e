/*
 * Retrofit endpoint posting DeleteUserData with the API key in the Key header, parsing the reply
 * into DeleteUserResponse.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface DeleteUserApi {
    @POST("/user/deleteUser")
    Call<DeleteUserResponse> getStringScalar(
            @Header("Key") String apiKey,
            @Body DeleteUserData body);
}
