package com.obdarix.app.network;

/** Bus event: the followers changed. */
public class ApiErrorDetails {
}
