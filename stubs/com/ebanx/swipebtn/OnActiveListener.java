// Stand-in for swipe-button (not served here).
package com.ebanx.swipebtn;

public interface OnActiveListener {
    void onActive();
}
