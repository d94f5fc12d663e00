// Stand-in for the Unity engine's UnityPlayer, the host that loads this plug-in; the engine is not rebuilt.
// It holds the game's current activity and logs each message the plug-in sends to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message)
    {
        Log.i("UnityPlayer", objectName + "." + methodName + " " + message);
    }
}
