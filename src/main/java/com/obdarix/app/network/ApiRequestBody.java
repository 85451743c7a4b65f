package com.obdarix.app.network;

/** Bus event: the device modes changed. */
public class ApiRequestBody {
}
