/*
 * The four mutually exclusive header sections of the home summary card.
 */
package com.obdarix.app.home;

enum SummaryState {
	NON_SMOKER_NO_GOAL,
	NON_SMOKER_GOAL,
	SMOKER_NO_GOAL,
	SMOKER_GOAL
}
