package com.melvetor.flash.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvetor.flash.flashlight.service.TorchService;

/**
 * Fired by the auto-off alarm: stops the torch service, which turns the light off even while the
 * app is hidden, and tells a visible main screen to turn its switch off.
 */
public class AutoOffAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, TorchService.class));
        context.sendBroadcast(new Intent("com.melvetor.flash.flashlight.updatebroadcast"));
    }
}
