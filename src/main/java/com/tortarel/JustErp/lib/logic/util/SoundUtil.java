/*
 * Keeps one shared SoundPool that plays three short cues, each 300 ms after it is requested. init
 * loads the cues once and must run before any play call's delayed task runs; the play methods post
 * to a Handler and read AppConfig.VOICE_TYPE when the sound fires, not when it is requested.
 * destory cancels the pending cues and frees the pool, so a later init builds a new one.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;

public class SoundUtil {

    private SoundPool soundPool;
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static SoundUtil soundUtil;

    /**
     * The no-argument Handler is bound to the looper of the thread that first calls getInstance,
     * so the delayed play tasks run on that thread.
     */
    Handler mHandle = new Handler();

    private SoundUtil() {
    }

    public static SoundUtil getInstance() {
        if (soundUtil == null) {
            soundUtil = new SoundUtil();
        }
        return soundUtil;
    }

    public void init(Context mContext) {
        if (soundPool == null) {
            // The second branch is skipped while a pool exists, so repeated init calls do not load
            // the cues twice.
            soundPool = new SoundPool(10, 1, 5);
            // A fresh pool numbers loaded sounds from 1 in load order, so air is 1, end is 2 and
            // tip is 3; the play methods rely on these ids.
            soundPool.load(mContext, R.raw.air, 1);
            soundPool.load(mContext, R.raw.end, 1);
            soundPool.load(mContext, R.raw.tip, 1);

            Log.e(SoundUtil.class.getName(), "init(Context mContext)");
        }
        Log.e(SoundUtil.class.getName(), "not need init(Context mContext)");
    }


    public void playAir() {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.VOICE_TYPE) {
                    // Arguments are sound id, left volume, right volume, priority, loop count and
                    // rate; the quieter branch also plays the left channel louder than the right.
                    soundPool.play(1, 1, 1, 0, 0, 1);
                } else {
                    soundPool.play(1, 0.5f, 0.3f, 0, 0, 1);
                }
            }
        }, 300);
    }

    public void playTip() {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.VOICE_TYPE) {
                    soundPool.play(3, 1, 1, 0, 0, 1);
                } else {
                    soundPool.play(3, 0.5f, 0.5f, 0, 0, 1);
                }
            }
        }, 300);
    }

    public void playEnd() {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.VOICE_TYPE) {
                    soundPool.play(2, 1, 1, 0, 0, 1);
                } else {
                    soundPool.play(2, 0.5f, 0.5f, 0, 0, 1);
                }
            }
        }, 300);
    }

    public void destory() {
        // Pending cues are dropped first so no queued task calls play on a pool that has been
        // released or set to null.
        mHandle.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
    }
}
