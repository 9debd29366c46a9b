package about.me.s.ivan.clean_your_karma;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Alarms do not survive a restart, so on BOOT_COMPLETED (and on MainActivity's broadcast after a
 * purchase) the repeating ServiceClass check is set again while karma is good.
 */
public class OnReboot extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		if(sPref.getBoolean("isGood", false)){
			Intent intentForService = new Intent(context, ServiceClass.class);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getService(context, 0, intentForService, PendingIntent.FLAG_CANCEL_CURRENT);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), MainActivity.timeRevizor, pi);
		}
	}
}
