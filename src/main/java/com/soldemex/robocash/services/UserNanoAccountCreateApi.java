/*
 * Declares a Retrofit GET to /wallet/createSimpleNanoAccount that sends only the Key header and no
 * body.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface UserNanoAccountCreateApi {

    @GET("/wallet/createSimpleNanoAccount")
    Call<UserNanoAccountCreateResponse> getUserNanoAccountCreateResponses(@Header("Key") String key);
}
