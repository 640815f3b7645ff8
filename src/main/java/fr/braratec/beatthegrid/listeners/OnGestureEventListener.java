package fr.braratec.beatthegrid.listeners;

/***************************************************************************************************
 * Listener for gesture events.                                                                    *
 ***************************************************************************************************/
public interface OnGestureEventListener {

    /**
     * Values passed as gestureEvent to onSwipeEvent: left-to-right swipe is 0, right-to-left is 1.
     */
    int EVENT_SWIPE_LTR = 0;
    int EVENT_SWIPE_RTL = 1;

    /**
     * A swipe gesture occurred.
     * @param currentViewId    Id of the current view.
     * @param gestureEvent     {@link #EVENT_SWIPE_LTR} or {@link #EVENT_SWIPE_RTL}.
     */
    void onSwipeEvent(int currentViewId, int gestureEvent);
}
