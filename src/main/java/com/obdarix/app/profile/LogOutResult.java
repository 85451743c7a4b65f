package com.obdarix.app.profile;

/**
 * Carries no data; its delivery alone signals that the logout attempt has ended.
 */
class LogOutResult {
}
