package com.obdarix.app.network;

/** Bus event: the goals changed. */
public class ApiResponseParser {
}
