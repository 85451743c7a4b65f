package com.obdarix.app.goals;

/**
 * Posted about 1.5 s after a successful ProgramSaveResult.
 */
public class ProgramSavedEvent {
    // this doesn't really do anything other than a type marker
}
