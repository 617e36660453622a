/*
 * Plays short raw-resource sounds through a SoundPool. loadSound resolves a file path to a raw
 * resource and starts loading it. Playback happens only in onLoadComplete, once the pool reports
 * that the sample is ready. That listener is registered only on API level 8 and later, so on older
 * devices sounds load but never play.
 */
package com.evrotia.goscreenlock.theme.tiptronic.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

/**
 * 播放音频
 */
public final class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    private SoundPool soundPool;
    private Context context;

    /**
     * 构造函数
     */
    public SoundPlayer(Context context) {
        this.context = context;
        // Up to four streams play at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            soundPool.setOnLoadCompleteListener(this);
        }
    }

    /**
     * 加载音频，加载完成后自动播放
     */
    public final void loadSound(String file) {
        try {
            if (soundPool != null) {
                Resources res = context.getResources();
                // Keeps the text between the first '/' and the first '.', so "sound/click.ogg"
                // becomes "click". A name without '.' makes substring throw.
                int start = file.indexOf('/');
                int end = file.indexOf('.');
                file = file.substring(start + 1, end);
                String pkg = context.getPackageName();
                String path = pkg + ":raw/" + file;
                int id = res.getIdentifier(path, null, null);
                AssetFileDescriptor afd = res.openRawResourceFd(id);
                soundPool.load(afd, 1);
                afd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure the pool is dropped, so later loadSound calls do nothing.
            soundPool = null;
        }
    }

    /**
     * 播放音频
     */
    @Override
    public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
        try {
            if (status == 0) {
                pool.play(sampleId, 1, 1, 100, 0, 1);
            } else {
                Log.e("Test", "file load erro");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
