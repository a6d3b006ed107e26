package com.dranenix.pocketcards;

import android.content.Intent;

/**
 * Keeps the splash screen up for 1.5 seconds, then finishes it and opens MainActivity, unless the
 * splash has been left or recreated meanwhile.
 */
class SplashTimerThread extends Thread {

    final SplashScreenActivity splash;

    SplashTimerThread(SplashScreenActivity splash) {
        this.splash = splash;
    }

    @Override
    public void run() {

        try {
            synchronized (this) {
                this.wait(1500L);
            }
        } catch (InterruptedException e) {
            return;
        } finally {
            if (!this.splash.isFinishing() && !this.splash.destroyed) {
                this.splash.finish();
                Intent intent = new Intent(this.splash.appContext, MainActivity.class);
                this.splash.startActivity(intent);
            }
        }
    }
}
