/*
 * Each callback receives the BalloonItem concerned, so one listener can serve several balloons.
 * The click callback also receives the clicked view.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.view.View;

/**
 * Told what happens to a balloon: shown, hidden, a view in it clicked, its animation run.
 */
public interface BalloonListener {

    void onBalloonShow(BalloonItem balloon);

    void onBalloonHide(BalloonItem balloon);

    void onBalloonViewClick(BalloonItem balloon, View view);

    void onBalloonAnimationStart(BalloonItem balloon);

    void onBalloonAnimationEnd(BalloonItem balloon);
}
