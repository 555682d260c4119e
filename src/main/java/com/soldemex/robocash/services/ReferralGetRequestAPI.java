/*
 * Declares a Retrofit POST to /nano/getReferral that sends the Key header and the referral query
 * as JSON.
 */
package com.soldemex.robocash.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ReferralGetRequestAPI {

    @POST("/nano/getReferral")
    Call<ReferralGetRequestResponse> getStringScalar(@Header("Key") String key, @Body ReferralGetRequestData data);

}
