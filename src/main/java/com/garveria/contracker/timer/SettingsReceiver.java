/*
 * Listens for the key_settings_change broadcasts that TimerService registers it for. When the
 * changed property code is 100, it rereads the play-sounds preference into the service's
 * soundEnabled flag.
 */
package com.garveria.contracker.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garveria.contracker.manager.AppPreferences;

class SettingsReceiver extends BroadcastReceiver {


	final TimerService service;

	SettingsReceiver(TimerService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Other actions, and intents without a property code, are ignored.
		if (!intent.getAction().equals("key_settings_change"))
			return;

		if (!intent.hasExtra("key_property_changed"))
			return;

		int propertyCode = intent.getIntExtra("key_property_changed", -1);

		// 100 is the code of the sound setting
		if (propertyCode == 100)
			this.service.soundEnabled = AppPreferences.getInstance().isPlaySounds(this.service);

	}
}
