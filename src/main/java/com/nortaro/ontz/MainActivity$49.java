package com.nortaro.ontz;

/**
 * Defers showSearchPopup until whoever holds this Runnable runs it.
 */
class MainActivity$49 implements Runnable {
    final MainActivity activity;

    MainActivity$49(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSearchPopup();
    }
}
