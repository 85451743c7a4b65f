/*
 * Network job that sends one rating, an id and a score, through ObdarixService. It runs at
 * priority 100 once the network is up and ignores the returned status.
 */
package com.obdarix.app;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class RatingRequest extends ServiceTask {

  private final String ratingId;
  private final int score;

  public RatingRequest(String id, int score) {
    super(new com.path.android.jobqueue.Params(100).requireNetwork());
    ratingId = id;
    this.score = score;
  }

  @Override
  protected void handleStatus(int status) {
  }

  @Override
  protected void execute(ObdarixService service) {
    service.sendRating(ratingId, score);
  }
}
