// Stand-in for swipemenulistview's SwipeMenuCreator (not served).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
