/*
 * Schedules repeated cube-state requests on the main looper. startPollingMacCubeState() resets the
 * poll count and posts the first delayed poll. Each poll asks MainActivity for an update and then
 * posts the next one, and stopHandlerThread() removes the pending post. The delay of the n-th poll
 * is entry n of the configured intervals, in seconds, and the last entry repeats.
 */
package com.elneren.common.backend;

import android.os.Handler;
import android.os.Looper;

import com.elneren.common.controller.MainActivity;
import com.elneren.common.model.Configuration;

/**
 * While running, asks MainActivity for a new cube state at the intervals of EQPollIntervals. The
 * timing runs on the main looper; the requests themselves run on the RequestThread.
 */
public class PollingThread {

    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single fixed Runnable instance, so that removeCallbacks in stopHandlerThread finds the
     * post that is pending.
     */
    private final Runnable poll = this::poll;
    private boolean started;
    private boolean running;
    private int polls;

    public PollingThread(MainActivity activity) {
        this.activity = activity;
    }

    public void startPollingMacCubeState() {
        started = true;
        running = true;
        polls = 0;
        schedule();
    }

    /**
     * Starts the intervals anew, if polling has been started before.
     */
    public void restartTimedPolling() {
        if (started) {
            stopHandlerThread();
            startPollingMacCubeState();
        }
    }

    public void stopHandlerThread() {
        running = false;
        handler.removeCallbacks(poll);
    }

    public void destroy() {
        stopHandlerThread();
    }

    public boolean isRunning() {
        return running;
    }

    private void schedule() {
        int[] intervals = Configuration.getConfigPeriodicPolls();
        // With intervals {5, 30}, the first three polls wait 5 s, 30 s and 30 s. The
        // post-increment advances the count, and min clamps it to the last index.
        handler.postDelayed(poll, intervals[Math.min(polls++, intervals.length - 1)] * 1000L);
    }

    private void poll() {
        activity.performCubeStateUpdate();
        schedule();
    }
}
