package com.evlalio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlalio.until.BroadcastConstant;

/**
 * Hands a message of the push service (broadcast BroadcastConstant.SERVICE_ACTION, extras "type":
 * 0 front / 1 back / 2 notification tap, and "data": the PushNoticeBean JSON) to
 * YijiaMessageHandler as msg.what and msg.obj.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new YijiaMessageHandler(context.getApplicationContext())
                .obtainMessage(intent.getIntExtra("type", BroadcastConstant.BORADCAST_ACTION_MSG_TYPE_FRONT),
                        intent.getStringExtra("data"))
                .sendToTarget();
    }
}
