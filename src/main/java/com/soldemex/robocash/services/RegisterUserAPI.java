/*
 * Declares a Retrofit POST to /user/register that sends the Key header and the registration data
 * as JSON.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RegisterUserAPI {

    @POST("/user/register")
    Call<RegisterUserResponse> getStringScalar(@Header("Key") String key, @Body RegisterUserData data);

}
