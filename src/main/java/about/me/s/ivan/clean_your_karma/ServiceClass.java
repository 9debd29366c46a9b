/*
 * Started by the repeating alarm from MainActivity.startService, the service checks on each run
 * whether the stored deadline timeFinish has passed. Once it has, it doubles counterFinish and
 * stores a new deadline. It also sets isGood to false, so the next launch of MainActivity shows
 * the bad state, and posts a notification whose tap or full-screen intent opens MainActivity.
 * START_STICKY asks the system to restart the service if it is killed.
 */
package about.me.s.ivan.clean_your_karma;

import about.me.s.ivan.karma.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class ServiceClass extends Service {
	
	int counterFinish;
	Context context = this;
	SharedPreferences sPref;
	SharedPreferences.Editor ed;
	long timeFinish;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		ed=sPref.edit();
		counterFinish = sPref.getInt("counterFinish", 1);
		// The fallback is the field's current value, 0 in a new instance. With no stored deadline,
		// the check below passes at once.
		timeFinish = sPref.getLong("timeFinish", timeFinish);
		// Shows the current counter on every alarm run.
		Toast.makeText(context, ""+counterFinish, 200).show();
		if(System.currentTimeMillis()>=timeFinish){
			// The counter doubles each time a deadline passes: 1, 2, 4, 8.
			ed.putInt("counterFinish", counterFinish*2);
			// The next deadline is the base length × the old counter from now, as in
			// MainActivity.startService.
			ed.putLong("timeFinish", System.currentTimeMillis()+MainActivity.timeFinish*(counterFinish));
			ed.putBoolean("isGood", false);
			ed.commit();
			Intent intentForMain = new Intent(this, MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentForMain, 0);
		
			NotificationCompat.Builder notif = new NotificationCompat.Builder(this);
			notif.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
	            .setContentText(getResources().getString(R.string.notification_message))
	            .setOngoing(false)
	            .setDefaults(Notification.DEFAULT_VIBRATE)
	            .setAutoCancel(true)
	            .setFullScreenIntent(pIntent, true)
	            .setTicker(getResources().getString(R.string.notification_message));
			notif.setContentIntent(pIntent); 
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification n = notif.build();
			// The fixed id 1 makes each new notification replace the previous one.
			nm.notify(1, n);
		}
		return START_STICKY;
	}
}
