package cloud.dravenix.dravenix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cloud.dravenix.dravenix.activity.MainActivity;

/**
 * A tap on the ongoing VPN notification: brings the app's main screen to the front.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        // Required because a receiver's context is not an activity.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
