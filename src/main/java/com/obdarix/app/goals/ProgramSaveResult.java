/*
 * Event posted by SaveProgramTask that reports whether a program was saved and, on failure,
 * carries an error message.
 */
package com.obdarix.app.goals;

class ProgramSaveResult {

    final boolean success;
    final String message;

    ProgramSaveResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}
