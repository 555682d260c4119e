/*
 * Declares a Retrofit GET for the conversion rate, with USD fixed in the query string.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface NanoPriceRequestAPI {

    @GET("/payment/nano/get-conversion-rate/?currencyType=USD")
    Call<NanoPriceRequest> getNanoPriceRequests(@Header("Key") String key);


}
