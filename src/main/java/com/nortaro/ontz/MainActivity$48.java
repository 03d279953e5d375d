package com.nortaro.ontz;

/**
 * Defers showMenuPopup until whoever holds this Runnable runs it.
 */
class MainActivity$48 implements Runnable {
    final MainActivity activity;

    MainActivity$48(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showMenuPopup();
    }
}
