/*
 * Callback the host activity implements to receive the yes or no answer.
 */
package com.obdarix.app.device;

public interface ProfileQuestionListener {
    void onHasObdarixAnswered(boolean hasObdarix);
}
