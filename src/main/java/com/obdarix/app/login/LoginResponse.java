/*
 * Login reply fields, filled by the HTTP client's JSON parser through the @Key annotations.
 * statusCode comes from StatusHolder and is set by LoginTaskBase, not by the body. A key missing
 * from the reply leaves its boxed field null.
 */
package com.obdarix.app.login;

import com.google.api.client.util.Key;
import com.obdarix.app.network.StatusHolder;

public class LoginResponse extends StatusHolder {
    @Key
    public String token;
    @Key
    public Long user_id;
    @Key
    public Boolean user_smoker_profile;
    @Key
    public String country;
}
