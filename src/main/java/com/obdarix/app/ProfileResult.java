/*
 * Immutable carrier for one ProfileLoader result. The profile may be null, and the count is 0
 * unless the user still smokes.
 */
package com.obdarix.app;

import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.SmokerProfile;

class ProfileResult {

  final SmokerProfile profile;
  final Identity summary;
  final int count;

  ProfileResult(SmokerProfile profile, Identity summary, int count) {
    this.profile = profile;
    this.summary = summary;
    this.count = count;
  }
}
