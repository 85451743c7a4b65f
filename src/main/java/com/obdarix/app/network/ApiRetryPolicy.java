package com.obdarix.app.network;

/** Bus event: the identity changed. */
public class ApiRetryPolicy {
}
