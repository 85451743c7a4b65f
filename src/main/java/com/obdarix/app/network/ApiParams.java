package com.obdarix.app.network;

/** Bus event: a smoker profile update was sent. */
public class ApiParams {
}
