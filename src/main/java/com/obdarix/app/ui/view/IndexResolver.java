/*
 * Package-private contract mapping an integer position within a rectangle to an index.
 */
package com.obdarix.app.ui.view;

import android.graphics.RectF;

interface IndexResolver {
    int indexAt(int position, RectF rect);
}
