/*
 * Stand-in for the Unity engine's player view (UnityPlayer), an engine that can't be had here. A
 * plain FrameLayout that keeps the state the activity drives (lifecycle, focus, configuration, low
 * memory, input events); UnitySendMessage prints and keeps each message the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /* What the game received, as "object.method(message)", oldest first */
    public static final List<String> messages = new ArrayList<String>();

    /* created, started, resumed, paused, stopped or destroyed */
    public String state = "created";
    public boolean focused;
    public Configuration configuration;
    public int lowMemoryCalls;
    public final List<InputEvent> events = new ArrayList<InputEvent>();

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        synchronized (messages) {
            messages.add(line);
        }
    }

    public void start() {
        state = "started";
    }

    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void stop() {
        state = "stopped";
    }

    public void destroy() {
        state = "destroyed";
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void lowMemory() {
        lowMemoryCalls++;
    }

    /* The game takes every key and motion event it is given */
    public boolean injectEvent(InputEvent event) {
        events.add(event);
        return true;
    }
}
