/*
 * Mutable holder for an HTTP status; isOk accepts any 2xx code.
 */
package com.obdarix.app.network;

public class StatusHolder {

    public int statusCode;

    public boolean isOk() {
        return com.google.api.client.http.HttpStatusCodes.isSuccess(statusCode);
    }
}
