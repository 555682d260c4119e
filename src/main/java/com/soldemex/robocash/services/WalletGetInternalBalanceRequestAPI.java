/*
 * Declares a Retrofit GET that puts a user id into the path and sends the Key header.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface WalletGetInternalBalanceRequestAPI {

    /**
     * Because encoded is true, Retrofit inserts userID without URL-encoding it, so a slash or
     * space changes the path.
     */
    @GET("/wallet/get-balance/{userID}")
    Call<WalletGetInternalBalanceRequest> getWalletGetInternalBalanceRequest(@Header("Key") String key, @Path(value = "userID", encoded = true) String userID);


}
