package about.me.s.ivan.clean_your_karma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import about.me.s.ivan.karma.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Tests of what the app does, through MainActivity, ServiceClass and OnReboot as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public class KarmaJobsTest {
	/**
	 * One hour in milliseconds (60 * 60 * 1000), used for the 48-hour deadline and the 2-hour
	 * alarm interval.
	 */
	static final long HOUR = 3600000;
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences that OnReboot reads, holding isGood, arrived, counterFinish,
	 * timeFinish and buyCounter.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void giveMediaALength() {
		// Gives every data source a 1000 ms length and no preparation delay, so the shadow players
		// can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void unpay() {
		// The paid set is static and outlives the test, so a paid SKU left behind would turn the
		// next test's purchase into a success.
		IabHelper.setPaid(MainActivity.SKU_DONATE, false);
	}

	@Test
	public void firstLaunchExplainsOnce() {
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.explain), message.getText().toString());
		assertEquals(Gravity.CENTER, message.getGravity());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the click queued on the main looper before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.calculating_end), ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs.getInt("arrived", 0));
		launch();
		// The second launch adds no dialog, so the count stays at the single explain dialog from
		// the first launch.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void launchClearsNotifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		launch();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void badKarmaTapUnpaidChangesNothing() {
		MainActivity activity = launch().get();
		assertEquals(View.INVISIBLE, activity.fon_white.getVisibility());
		assertPlaying(activity, R.raw.karma_bad, true);
		activity.fon_black.performClick();
		assertFalse(prefs.getBoolean("isGood", false));
		assertTrue(activity.fon_black.hasOnClickListeners());
		assertPlaying(activity, R.raw.karma_bad, true);
	}

	@Test
	public void paidPurchaseStartsMeditation() {
		prefs.edit().putInt("counterFinish", 2).commit();
		MainActivity activity = purchase();
		assertEquals(app.getString(R.string.dialog_start_meditation), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.fon_black.hasOnClickListeners());
		assertTrue(prefs.getBoolean("isGood", false));
		// The 1000 ms tolerance covers the time between the click and this read of the clock.
		assertEquals(System.currentTimeMillis() + 48 * HOUR, prefs.getLong("timeFinish", 0), 1000);
		assertServiceAlarm();
		// Index 0 takes the first broadcast the purchase sent, which must be addressed to
		// OnReboot.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(OnReboot.class.getName(), broadcast.getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.fon_white.getVisibility());
		assertPlaying(activity, R.raw.karma_good, false);
		// The default of 1 is passed only for the read; the assertion needs the stored value to be
		// 2.
		assertEquals(2, prefs.getInt("buyCounter", 1));
	}

	@Test
	public void everyThirdPurchaseFreesTheButterfly() {
		// With buyCounter at 3, the purchase takes the butterfly branch: the black layout animates
		// and fon_white stays invisible, while the counter still goes up to 4.
		prefs.edit().putInt("buyCounter", 3).commit();
		MainActivity activity = purchase();
		assertNotNull(activity.findViewById(R.id.relative_black).getAnimation());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fon_butterfly_down).getVisibility());
		assertEquals(View.INVISIBLE, activity.fon_white.getVisibility());
		assertTrue(prefs.getBoolean("isGood", false));
		assertPlaying(activity, R.raw.karma_good, false);
		assertEquals(4, prefs.getInt("buyCounter", 1));
	}

	@Test
	public void endOfMeditationShowsDialog() {
		// Setting arrived to 1 skips the first-launch explain dialog, so no dialog exists until
		// two seconds of main-looper time have passed.
		prefs.edit().putInt("arrived", 1).commit();
		purchase();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.dialog_end_meditation), message.getText().toString());
	}

	@Test
	public void goodKarmaScreenPlaysLongTrack() {
		// With karma already good, the activity creates no billing helper and plays the long track
		// on a loop.
		prefs.edit().putBoolean("isGood", true).commit();
		MainActivity activity = launch().get();
		assertEquals(View.VISIBLE, activity.fon_white.getVisibility());
		assertPlaying(activity, R.raw.karma_good_long, true);
		assertFalse(activity.fon_black.hasOnClickListeners());
		assertNull(activity.mHelper);
	}

	@Test
	public void deadlineCheckTurnsKarmaBadOnlyOncePassed() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceClass service = Robolectric.buildService(ServiceClass.class).create().get();
		prefs.edit().putBoolean("isGood", true).putInt("counterFinish", 2)
				.putLong("timeFinish", System.currentTimeMillis() + HOUR).commit();
		// onStartCommand is called directly with start ids 1 and 2 so that each deadline case is
		// checked on its own. With the deadline an hour ahead, nothing changes and no notification
		// is posted.
		assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
		assertEquals("2", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("isGood", false));
		assertEquals(2, prefs.getInt("counterFinish", 0));
		assertEquals(0, shadowOf(nm).size());

		// One millisecond past the deadline: karma turns bad, counterFinish goes from 2 to 4, a
		// new deadline 48 hours ahead is stored and notification 1 opens MainActivity.
		prefs.edit().putLong("timeFinish", System.currentTimeMillis() - 1).commit();
		assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
		assertFalse(prefs.getBoolean("isGood", true));
		assertEquals(4, prefs.getInt("counterFinish", 0));
		assertEquals(System.currentTimeMillis() + 48 * HOUR, prefs.getLong("timeFinish", 0), 1000);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.notification_message), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void restartSetsAlarmAgainOnlyWithGoodKarma() {
		// isGood is unset here, so OnReboot reads false and schedules nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(alarms().getNextScheduledAlarm());
		prefs.edit().putBoolean("isGood", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertServiceAlarm();
	}

	@Test
	public void menuKeyShowsSettings() {
		RoboMenu menu = new RoboMenu(app);
		assertTrue(launch().get().onCreateOptionsMenu(menu));
		assertEquals(app.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void leavingStopsMusicAndHandsBillingOn() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		MediaPlayer player = player(activity);
		final List<String> calls = new ArrayList<String>();
		// The anonymous subclass records the order of the calls: the activity result must be
		// forwarded before dispose, and dispose must happen at destroy.
		activity.mHelper = new IabHelper(activity, "") {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode);
				return true;
			}

			@Override
			public void dispose() {
				calls.add("dispose");
			}
		};
		controller.pause();
		// The player is fetched before pausing so that this checks the same instance the activity
		// started.
		assertFalse(player.isPlaying());
		activity.onActivityResult(MainActivity.REQUEST_CODE, Activity.RESULT_OK, null);
		controller.stop().destroy();
		assertEquals(Arrays.asList("result " + MainActivity.REQUEST_CODE, "dispose"), calls);
		assertNull(activity.mHelper);
	}

	ActivityController<MainActivity> launch() {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Marks the donation SKU paid first, so clicking the black background completes a successful
	 * purchase.
	 */
	MainActivity purchase() {
		IabHelper.setPaid(MainActivity.SKU_DONATE, true);
		MainActivity activity = launch().get();
		activity.fon_black.performClick();
		return activity;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	void assertServiceAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Pins the interval OnReboot takes from MainActivity.timeRevizor to two hours.
		assertEquals(2 * HOUR, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ServiceClass.class.getName(), intent.getComponent().getClassName());
	}

	void assertPlaying(MainActivity activity, int rawId, boolean looping) {
		MediaPlayer player = player(activity);
		// The shadow keeps the raw resource id the player was loaded from, which tells the bad,
		// good and long tracks apart.
		assertEquals(rawId, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		assertEquals(looping, player.isLooping());
	}

	static MediaPlayer player(MainActivity activity) {
		try {
			// player is a private field, so it is read by reflection; any lookup failure becomes
			// an AssertionError and fails the test.
			Field field = MainActivity.class.getDeclaredField("player");
			field.setAccessible(true);
			return (MediaPlayer) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
