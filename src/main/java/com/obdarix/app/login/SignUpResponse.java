/*
 * Sign-up reply fields, filled by the HTTP client's JSON parser through @Key. user_id is an
 * Integer here, while LoginResponse uses a Long. statusCode is set by SignUpTask, and a missing
 * key leaves its field null.
 */
package com.obdarix.app.login;

import com.google.api.client.util.Key;
import com.obdarix.app.network.StatusHolder;

public class SignUpResponse extends StatusHolder {
    @Key
    public String token;
    @Key
    public Integer user_id;
}
