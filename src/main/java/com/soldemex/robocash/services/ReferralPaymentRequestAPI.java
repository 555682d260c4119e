/*
 * Declares a Retrofit POST to /nano/referralPayment that sends the Key header and the referral
 * payment data as a JSON body.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ReferralPaymentRequestAPI {

    @POST("/nano/referralPayment")
    Call<ReferralPaymentRequestResponse> getStringScalar(@Header("Key") String key, @Body ReferralPaymentRequestData data);

}
