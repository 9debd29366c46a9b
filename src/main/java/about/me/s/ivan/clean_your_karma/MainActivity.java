/*
 * Full-screen activity that shows one of two karma states, chosen by the isGood flag in default
 * shared preferences. In the bad state it loops the bad-karma track and sets up in-app billing,
 * and a tap on the black background launches a purchase of SKU_DONATE. A successful purchase plays
 * a fade animation and switches to the non-looping good track. It also calls startService, which
 * schedules ServiceClass, stores the deadline and sets isGood to true. In the good state it fades
 * in the white backgrounds and loops the long good track. ServiceClass reads the same preference
 * keys and later sets isGood back to false.
 */
package about.me.s.ivan.clean_your_karma;

import about.me.s.ivan.karma.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;

public class MainActivity extends Activity {
	
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	
	private Animation anim;
	private Animation anima;
	Context context = this;
	IabHelper mHelper;
	private MediaPlayer player;
	ImageView imv;
	Animation anima_dot;	
	SharedPreferences sPref;
	SharedPreferences.Editor ed;
	ImageView fon_black, fon_black_second, fon_white, fon_white_second;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;	
	/**
	 * Product id sent to launchPurchaseFlow and compared against the SKU of the finished purchase.
	 */
	static String SKU_DONATE="clean_karma";
	static final int REQUEST_CODE = 1001;
	/**
	 * Base meditation length: 86400000 ms = 24 hours. startService and ServiceClass multiply it by
	 * counterFinish.
	 */
	static long timeFinish = 86400000;
	/**
	 * Repeat interval of the alarm that starts ServiceClass: 7200000 ms = 2 hours.
	 */
	static long timeRevizor = 7200000;
	/**
	 * Starts at 0 in every new instance, so onCreate always stores 1 under "arrived".
	 */
	int arrived = 0;
	public static final String DATA_UPDATED = "OfferToReadData"; 
	/**
	 * Mirrors the persisted "buyCounter" after each purchase. The branch choice reads the
	 * preference, not this field.
	 */
	int buyCounter = 0;
	BroadcastReceiver myReceiver;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		ed=sPref.edit();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Cancel all notifications
		try {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch (Exception e) {
		}
			
		//Get links to all views in layout
		fon_black=(ImageView)findViewById(R.id.fon_black);			
		fon_black_second=(ImageView)findViewById(R.id.fon_black_second);					
		fon_white=(ImageView)findViewById(R.id.fon_white);					
		fon_white_second=(ImageView)findViewById(R.id.fon_white_second);								
		final ImageView fon_butterfly_down = (ImageView) findViewById(R.id.fon_butterfly_down);		
		final ImageView fon_butterfly_up = (ImageView) findViewById(R.id.fon_butterfly_up);
		
		//alert dialog for explain
		if(sPref.getInt("arrived",0)==0){
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage(R.string.explain); 
			ad.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					Toast.makeText(MainActivity.this, R.string.calculating_end, Toast.LENGTH_LONG).show();
				}
			});
			AlertDialog dialog=ad.show();		    
			TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
		}
	
		// Good state of karma
		if(sPref.getBoolean("isGood", false)){
			fon_white_second.setVisibility(View.INVISIBLE);
			Animation animationWhite = AnimationUtils.loadAnimation(this, R.layout.alpha_to_visible_black);
			fon_white_second.setAnimation(animationWhite);
			try{	
				player = MediaPlayer.create(this, R.raw.karma_good_long);
				player.setLooping(true);
				player.start();
			}catch (IllegalStateException e){
			}
			catch (Exception e){
			} 
			fon_white.setVisibility(View.VISIBLE);
		}
		//Bad state of karma
		else{		
			//beginning music
			player = MediaPlayer.create(this, R.raw.karma_bad);
			player.setLooping(true);
			player.start();
			//first opened screen
			fon_white.setVisibility(View.INVISIBLE);
			fon_black_second.setVisibility(View.INVISIBLE);
			anim = AnimationUtils.loadAnimation(this, R.layout.alpha_to_visible_black); 
			fon_black_second.startAnimation(anim); 
			//alpha from invisible to visible_end
			anim = AnimationUtils.loadAnimation(this, R.layout.alpha_to_visible); 
			//alpha from invisible to invisible_end
			anima = AnimationUtils.loadAnimation(this, R.layout.alpha_to_invisible);
		
			//Googlestore preparing
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			mHelper = new IabHelper(this, base64EncodedPublicKey);
			mHelper.enableDebugLogging(false);
						
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) 
				{			
					if (result.isSuccess()) {
						result.isSuccess();
					}
				}	 
			});
			
			//on click listener for starting googlestore
			fon_black.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {			
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
					{
						// A failed or cancelled purchase does nothing, so the click listener stays
						// and the user can tap again.
						if (result.isFailure() == true) 
						{		
						} else {
							
							// Start meditation after purchase
							if (purchase.getSku().equals(SKU_DONATE)) {																			
								// Removing the listener stops a second purchase from the same
								// activity instance.
								fon_black.setOnClickListener(null);
								Toast.makeText(MainActivity.this, R.string.dialog_start_meditation, Toast.LENGTH_LONG).show(); 
								// The stored buyCounter defaults to 1 and goes up by one after
								// each purchase. The first two purchases read 1 and 2 and take the
								// else path. The third reads 3 and takes this butterfly path, as
								// do the sixth, ninth and so on.
								if(sPref.getInt("buyCounter",1)%3==0){
									Animation animation_to_invis = AnimationUtils.loadAnimation(MainActivity.this, R.layout.alpha_to_invisible); 
									RelativeLayout rel=(RelativeLayout) findViewById(R.id.relative_black);
									rel.setAnimation(animation_to_invis);
									rel.startAnimation(animation_to_invis);	
																							
									RelativeLayout rel_butter=(RelativeLayout) findViewById(R.id.relative_butterfly);
									rel_butter.startAnimation(animation_to_invis);		
									rel_butter.bringToFront();														
																				
									//alpha from invisible to visible_end
									anima = AnimationUtils.loadAnimation(MainActivity.this, R.layout.alpha_to_visible_black); 
									fon_butterfly_down.startAnimation(anim);									
									fon_butterfly_down.setVisibility(View.VISIBLE);
									
									fon_butterfly_up.bringToFront();	
									fon_butterfly_up.startAnimation(anima);		
									
									//timer for mediation
									startService();									
									try{
										//player stopping bad state
										player.stop();
										player.release();
										

										player = MediaPlayer.create(MainActivity.this, R.raw.karma_good);
										//no looping after meditatin
										player.setLooping(false);
										player.start();
										// Looping is off, so completion fires once, when the good
										// track ends, and shows the end-of-meditation dialog.
										player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											public void onCompletion(MediaPlayer mp)
											{
												// alert dialog for end of mediation
												AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
												ad.setMessage(R.string.dialog_end_meditation);
												ad.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int arg1) {}
												});
												AlertDialog dialog=ad.show();		    
												TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
												messageText.setGravity(Gravity.CENTER);
										    }
										});	
									}catch (IllegalStateException e){
									}
									catch (Exception e){
									}
								}
								//if count of buys is not a multiple of 3
								else{
									anim = AnimationUtils.loadAnimation(MainActivity.this, R.layout.alpha_from_invisible_to_half);
									fon_white.startAnimation(anim);	
									fon_white.setVisibility(View.VISIBLE);
										
								//timer for mediation
									startService();
									
									try{
										//player stopping bad state
										player.stop();
										player.release();
										player = MediaPlayer.create(MainActivity.this, R.raw.karma_good);
										player.setLooping(false);
										player.start();
										player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											public void onCompletion(MediaPlayer mp)
											{
												AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
												ad.setMessage(R.string.dialog_end_meditation);
												ad.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int arg1) {}
												});
												AlertDialog dialog=ad.show();		    
												TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
												messageText.setGravity(Gravity.CENTER);
										    }
										});	
										fon_white_second.setVisibility(View.VISIBLE);							
										Animation animationWhite = AnimationUtils.loadAnimation(MainActivity.this, R.layout.alpha_to_visible_black);
										fon_white_second.setAnimation(animationWhite);
																														  
									}catch (IllegalStateException e){
									}
									catch (Exception e){
									}  
								}
																			
								// Read-then-write increment of the persisted count; for example, a
								// stored 3 becomes 4.
								buyCounter=sPref.getInt("buyCounter", 1)+1;
								//store count of buys 
								ed.putInt("buyCounter", buyCounter);
								ed.commit();	
							}
						}
					}	          
					};
					mHelper.launchPurchaseFlow(MainActivity.this, SKU_DONATE, REQUEST_CODE, mPurchaseFinishedListener);
				}	
			});		
		}
		//store count of arrivals
		arrived++;
		ed.putInt("arrived", arrived);
		ed.commit();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
			// Stopping rather than pausing means the track does not play again when the activity
			// returns, since onResume only calls through to super.
			if(player.isPlaying()){ 
				player.stop();
			}
	}
	
	@Override
	protected void onResume () { 
		super.onResume(); 
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
			// mHelper is created only in the bad state, so it can be null here.
			if (mHelper != null) {
				mHelper.dispose();
			}
		mHelper = null;
		player.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// handleActivityResult passes the billing result on to mPurchaseFinishedListener and
		// returns false for requests that do not belong to it.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Schedules ServiceClass to run now and then every timeRevizor. Because of
	 * FLAG_CANCEL_CURRENT, a call replaces the pending intent from an earlier call. It then stores
	 * the deadline and good state, and sends an explicit broadcast to OnReboot.
	 */
	private void startService(){
		Intent intentForService = new Intent(MainActivity.this, ServiceClass.class);
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);        
		PendingIntent pi = PendingIntent.getService(MainActivity.this, 0, intentForService, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP with a first trigger at the current time runs the service at once. It then
		// runs every two hours and wakes the device if it is asleep.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timeRevizor, pi);

		// The deadline is the base length times the current counter. For example, with
		// counterFinish 2 it is now + 2 × 24 h = 48 hours ahead.
		ed.putLong("timeFinish", System.currentTimeMillis()+timeFinish*sPref.getInt("counterFinish", 1));
		ed.putBoolean("isGood", true);
		ed.commit();
		
		Intent intentForBroadcast = new Intent(MainActivity.this, OnReboot.class);
		sendBroadcast(intentForBroadcast);
	}	
}
