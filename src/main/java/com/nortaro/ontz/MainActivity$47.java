package com.nortaro.ontz;

/**
 * Defers showTvGuidePopup until whoever holds this Runnable runs it.
 */
class MainActivity$47 implements Runnable {
    final MainActivity activity;

    MainActivity$47(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showTvGuidePopup();
    }
}
