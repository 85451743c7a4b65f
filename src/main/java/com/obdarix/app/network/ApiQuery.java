package com.obdarix.app.network;

/** Bus event: the smoker profile changed. */
public class ApiQuery {
}
