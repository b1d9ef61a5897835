/*
 * Runs when an image notify dialog closes: it clears the fragment's showingNotify guard, then
 * shows the next queued notify if there is one.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedUtil;

class NotifyDismissedListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    NotifyDismissedListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        fragment.showingNotify = false;
        fragment.showNotify();
    }
}
