package com.obdarix.app.network;

/** Bus event: the followed team changed. */
public class ApiEndpoints {
}
