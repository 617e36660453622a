/*
 * Animates the owning view from its own thread by writing the owner's package-visible fields every
 * 20 ms until running is cleared or the thread is interrupted. While playing, it turns the
 * center-down disc 2 degrees per tick, which is one turn every 180 ticks (about 3.6 s). While
 * paused, it makes the pulse alpha rise and fall between 0 and 255 in steps of 5. It only updates
 * state; the owner's onDraw reads these fields when it draws.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

public final class MusicAnimThread extends Thread {

    final MusicControlView owner;

    public MusicAnimThread(MusicControlView view, String name) {
        super(name);
        owner = view;
    }

    @Override
    public void run() {
        try {
            // Exits when interrupted or when the owner clears running.
            while (!Thread.interrupted() && owner.running) {
                if (!owner.paused) {
                    owner.rotation = owner.rotation + 2;
                    if (owner.rotation >= 360) {
                        owner.rotation = 0;
                    }

                    // The matrix is rebuilt from scratch each tick: scale about the origin, move
                    // to centerPos, then rotate about the scaled bitmap's center so the disc spins
                    // in place.
                    owner.centerDownMatrix.setScale(owner.scale, owner.scale);
                    owner.centerDownMatrix.postTranslate(owner.centerPos[0], owner.centerPos[1]);
                    owner.centerDownMatrix.postRotate(owner.rotation, owner.centerPos[0]
                            + owner.centerDownBitmap.getWidth() * owner.scale / 2, owner.centerPos[1]
                            + owner.centerDownBitmap.getHeight() * owner.scale / 2);
                } else {
                    // The bounds are checked before stepping. Starting from alpha 0 with alphaStep
                    // 0, the first tick sets the step to 5 and alpha runs 5, 10 … 255, then back
                    // down to 0, which is a 102-tick cycle.
                    if (owner.alpha >= 255) {
                        owner.alphaStep = -5;
                    } else if (owner.alpha <= 0) {
                        owner.alphaStep = 5;
                    }
                    owner.alpha = owner.alpha + owner.alphaStep;

                    owner.alphaPaint.setAlpha(owner.alpha);
                }

                // An interrupt during this sleep throws InterruptedException, which ends the loop
                // through the catch below.
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.run();
    }
}
