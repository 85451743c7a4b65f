/*
 * Wraps a goals-table cursor and builds a Goal from its current row, turning the stored type key,
 * integer limit and optional end date back into a GoalTarget and Goal.
 */
package com.obdarix.app.goals;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

/**
 * A wrapper for a Cursor that converts results to Goal entities.
 */
public class GoalCursor extends CursorWrapper {

    public GoalCursor(Cursor cursor) {
        super(cursor);
    }

    public Goal toGoal() {
        final Goal goal;
        // A cursor that is not positioned on a row yields null instead of throwing.
        if (isBeforeFirst() || isAfterLast()) {
            goal = null;
        } else {
            long userId = getLong(getColumnIndexOrThrow("user"));
            long goalId = getLong(getColumnIndexOrThrow("_id"));
            String type = getString(getColumnIndexOrThrow("type"));
            int value = getInt(getColumnIndexOrThrow("limit_"));
            LocalDate endDate = null;
            int endDateIndex = getColumnIndexOrThrow("end_date");
            if (!isNull(endDateIndex)) {
                endDate = DateUtils2.parseDate(getString(endDateIndex));
            }
            // An unknown type key makes fromKey return null, so the GoalTarget constructor throws
            // NullPointerException.
            GoalTarget target = new GoalTarget(GoalType.fromKey(type), value);
            goal = new Goal(goalId, userId, target, endDate);
        }
        return goal;
    }

}
