/*
 * A response body holding only the server's message string.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteUserResponse {

    @SerializedName("message")
    @Expose
    private String message;
}
