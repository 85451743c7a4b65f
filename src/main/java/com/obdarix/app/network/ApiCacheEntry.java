package com.obdarix.app.network;

/** Bus event: the notification settings changed. */
public class ApiCacheEntry {
}
