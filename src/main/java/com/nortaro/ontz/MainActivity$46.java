package com.nortaro.ontz;

/**
 * Defers showPreviewPopup until whoever holds this Runnable runs it.
 */
class MainActivity$46 implements Runnable {
    final MainActivity activity;

    MainActivity$46(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showPreviewPopup();
    }
}
