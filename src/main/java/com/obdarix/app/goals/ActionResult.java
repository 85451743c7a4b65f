/*
 * Immutable pair of a success flag and a message describing how an action turned out.
 */
package com.obdarix.app.goals;

class ActionResult {

    final boolean success;
    final String message;

    ActionResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}
