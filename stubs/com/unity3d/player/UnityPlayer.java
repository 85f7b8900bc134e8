// Stand-in for the Unity engine's player class: only what the ad library's UnityAPI reaches by
// reflection. A Unity game sets currentActivity; UnitySendMessage prints and keeps each message.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as "object.method(message)", in the order sent. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("Unity: " + line);
        messages.add(line);
    }
}
