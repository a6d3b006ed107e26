/*
 * Shows the splash layout while a SplashTimerThread started in onCreate runs with this activity. A
 * touch down, move or up interrupts that thread and is consumed, and other touch events are left
 * unhandled. onDestroy sets the volatile destroyed flag so the timer thread sees it.
 */
package com.dranenix.pocketcards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashScreenActivity extends Activity {

    Context appContext;

    private Thread splashThread;

    // Set once the splash is destroyed, as when it is left or recreated, so its timer opens nothing.
    volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        this.appContext = getApplicationContext();

        splashThread = new SplashTimerThread(this);
        splashThread.start();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                synchronized (splashThread) {
                    splashThread.interrupt();
                }
                return true;
        }

        return false;
    }
}
