/*
 * Empty type with no fields, so it holds no response data.
 */
package com.soldemex.robocash.services;

public class CallEndQueryResponse {
}
