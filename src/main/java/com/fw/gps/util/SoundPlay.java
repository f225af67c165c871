/*
 * Plays raw sound resources one after another through a single shared MediaPlayer. Play queues a
 * resource id and starts playback only when the queue was empty; onCompletion drops the finished
 * head, releases the player and starts the next queued id. Stop clears the queue and releases the
 * player if it is playing. One static lock guards singleton creation, the queue and the player
 * across these calls.
 */
package com.fw.gps.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SoundPlay implements MediaPlayer.OnCompletionListener {

    private List<String> soundQueue;
    private Context content;
    private MediaPlayer mp;

    private static SoundPlay _object;
    private static Lock lockHelper = new ReentrantLock();

    /**
     * The first caller's context is kept for all later playback; contexts passed in later calls
     * are ignored.
     */
    public static SoundPlay GetInstance(Context content) {
        lockHelper.lock();
        if (_object == null) {
            _object = new SoundPlay(content);
        }
        lockHelper.unlock();
        return _object;
    }

    public SoundPlay(Context content) {
        this.content = content;
        soundQueue = new LinkedList<String>();
    }

    /**
     * 添加语音
     * @param soundId
     */
    public void Play(int soundId)
    {
        lockHelper.lock();
        // Ids are stored as strings and parsed back to ints in onCompletion.
        soundQueue.add(String.valueOf(soundId));
        Log.i("SoundPlay", "Count:" + soundQueue.size());
        // A size of 1 means nothing was playing, so this call starts the player; otherwise the id
        // waits until the ones before it finish.
        if (soundQueue.size() == 1) {
            mp = MediaPlayer.create(content, soundId);
            mp.setOnCompletionListener(this);
            mp.start();
        }
        lockHelper.unlock();
    }

    /**
     * 停止播放
     */
    public void Stop(){
        lockHelper.lock();
        if(soundQueue != null && soundQueue.size() > 0)
            soundQueue.clear();
        if(mp != null && mp.isPlaying())
        {
            mp.stop();
            mp.release();
            mp = null;
        }
        lockHelper.unlock();
    }


    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.i("onCompletion", "onCompletion");
        lockHelper.lock();
        // The head of the queue is the sound that just finished, so removing it leaves the next
        // one to play at index 0.
        if (soundQueue != null && soundQueue.size() > 0)
            soundQueue.remove(0);
        mp.release();
        mp = null;
        if (soundQueue.size() > 0) {
            mp = MediaPlayer.create(content, Integer.parseInt(soundQueue.get(0))) ;
            mp.setOnCompletionListener(this);
            mp.start();
        }
        lockHelper.unlock();
    }

}
