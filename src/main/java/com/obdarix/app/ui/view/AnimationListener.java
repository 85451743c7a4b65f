/*
 * Callback notified when a TimedAnimation starts and when it ends.
 */
package com.obdarix.app.ui.view;

public interface AnimationListener {
    void onAnimationStart(TimedAnimation animation);
    void onAnimationEnd(TimedAnimation animation);
}
