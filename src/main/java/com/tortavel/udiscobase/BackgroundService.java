/*
 * Runs the light show outside the activity. Commands arrive as Intents in onStartCommand, which
 * stores the pattern, audio source or speed and swaps in a LightInterface object for the chosen
 * pattern. A worker thread calls tick on that object about every 40 ms with the real elapsed time.
 * When the Visualizer is enabled, it delivers waveform frames to onWaveFormDataCapture, which
 * turns them into a 0..255 loudness value for updateIntensity. The static sInstance lets the
 * activity and the patterns reach the live service; it is set near the end of onCreate and cleared
 * in onDestroy.
 */
package com.tortavel.udiscobase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.tortavel.udisco.R;

public class BackgroundService extends Service implements Visualizer.OnDataCaptureListener {
	
	/**
	 * Extra keys and command codes are shared with the activity; a missing COMMAND extra reads as
	 * 0, which matches no command.
	 */
	public static final String COMMAND = "UDiscoCommand";
	public static final String PARAMETER = "UDiscoParameter";
	
	public static final String RGB_RED = "RgbRed";
	public static final String RGB_GREEN = "RgbGreen";
	public static final String RGB_BLUE = "RgbBlue";
	
	public static final int SET_BLINK_PATTERN = 1;
	public static final int SET_AUDIO_SOURCE = 2;
	public static final int STOP_SERVICE = 3;
	public static final int SET_SPEED = 4;
	
	Visualizer mVisualizer;

	WorkerThread mWorkerThread=null;
	
	/**
	 * Number of frames averaged for the power; mOldPowers holds that many past frame powers.
	 */
	int mNumOldPowers=3;
	double[] mOldPowers;
	/**
	 * Current loudness range used for normalizing; starting at 0 and 255 lets the first frames
	 * overwrite both ends.
	 */
	double mMaxPower=0, mMinPower=255;
	/**
	 * Extremes collected since the last range refresh. They replace mMaxPower and mMinPower every
	 * 1001 frames, so the range can shrink after a loud passage.
	 */
	double mNewMaxPower=0, mNewMinPower=255;
	int mPowerCounter=0;
	
	
	public static BackgroundService sInstance=null;
	
	LightInterface mLightInterface=null;
	LedManager mLedManager=null;
	Util.RGB mColor=new Util.RGB();
	
	public int mAudioSource = 0;
	public int mBlinkPattern = 0;
	public int mSpeed = 50;
 	
	/**
	 * Patterns skip drawing while the current time is below this value; 0 means no demo is active.
	 */
	long mColorDemoExpirationTime = 0; 
	
	/**
	 * Holds -1 while no notification is shown, which makes removeStatusBarNotification do nothing.
	 */
	int mNotificationId = -1;
	private NotificationManager mNotificationManager;
	public static final int STATUSBAR_NOTIFICATION_ID = 1;
	

	
	public BackgroundService() {
		super();
	}
		

    public void onCreate() {
		fileLog("BGService onCreate");
    	
       	try {
        	// Session 0 attaches the Visualizer to the global output mix. It is created disabled,
        	// with the largest capture size and the fastest rate, and asks for waveform data only,
        	// not FFT.
        	mVisualizer = new Visualizer(0);
        	mVisualizer.setEnabled(false);
        	mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        	mVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), true, false);
		} catch (Exception e) {
			Toast.makeText(BackgroundService.this, 
					"ERROR: Failed to create audio source (Visualizer)", Toast.LENGTH_LONG).show();
    		fileLog("Failed to create Visualizer: " + e.toString());				
		}
       	
   		mOldPowers = new double[mNumOldPowers];
        
		try {
			// A different LedManager subclass is used when the model string contains the checked
			// text. If construction throws, mLedManager stays null and resetLeds does nothing.
			if ( Build.MODEL.contains("LT22"))
				mLedManager = new LedManagerP();
			else
				mLedManager = new LedManager();
		} catch (Exception e) {
			fileLog("BGService Failed to create LedManager. Probably failed to get root");		    
		}
        
		mWorkerThread = new WorkerThread(this); 
		
		// Published only after the worker thread and LedManager exist.
		sInstance = this;		
		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);	
		showStatusBarNotification();
    }	

    public void onDestroy() {
    	fileLog("BGService onDestroy");
    	
    	sInstance = null;
    	
    	// Ends the tick loop after its current sleep; the thread is not joined.
    	mWorkerThread.stop();
    	
    	if (mVisualizer!=null)
    		mVisualizer.release();
    	
    	removeStatusBarNotification();
    	
    }
    

   
	public int onStartCommand(Intent intent, int flags, int startId) {
    	int cmd = 0;
    	int param = 0;
    	// A null Intent leaves cmd at 0, so only resetLeds runs.
    	if (intent!=null) {
    		cmd = intent.getIntExtra(COMMAND, 0);
    		param = intent.getIntExtra(PARAMETER, 0);
    	}
    	
    	fileLog("BGService onStartCommand cmd=" + Integer.toString(cmd)
    			+ ", param=" + Integer.toString(param));
    	
    	// The Intent is non-null here, because cmd can only be nonzero when it was read from an
    	// Intent. Color extras missing from the Intent read as 0.
    	if ( cmd == SET_BLINK_PATTERN ) {
    		mColor.r = intent.getIntExtra(RGB_RED, 0);
    		mColor.g = intent.getIntExtra(RGB_GREEN, 0);
    		mColor.b = intent.getIntExtra(RGB_BLUE, 0);
    		mBlinkPattern = param;
    		setBlinkPattern(param);
    	}
    	if ( cmd == SET_AUDIO_SOURCE ) {
    		mAudioSource = param;
    		setAudioSource(param);
    	}
    	
    	if ( cmd == STOP_SERVICE )
    		stopSelf();
    	
    	if ( cmd == SET_SPEED ) {
    		// The speed bar's range ends at 100; faster, some patterns' loop times reach zero.
    		mSpeed = Math.min(param, 100);
    		if ( mLightInterface!=null) 
    			mLightInterface.setSpeed(mSpeed);
    	}
    	// Every command blanks all three LEDs; the active pattern repaints them on its next tick.
    	resetLeds();
    	
		// If the system kills the process, the service is not recreated until another command is
		// sent.
		return START_NOT_STICKY;
    }
 	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer,
			byte[] waveform, int samplingRate) {
		double newPower=0;
    	// Each sample is an unsigned byte recentred to -128..127 and smoothed by a four-sample
    	// moving average. oldData starts filled with the first sample, so the first averages are
    	// not pulled toward zero.
    	int waveData[] = new int[waveform.length];
    	int  i=0;
    	int maxData = -1000;
    	int minData = 1000;
		int oldData[] = new int[4];

		for (int j=0; j<oldData.length; ++j) {
			int data = (waveform[0] & 0xff) - 128;
			oldData[j] = data;			
		}
		

    	for (byte b : waveform) {
    		int data = (b & 0xff) - 128;
    		// Shifts the window left and adds the three previous samples to the current one; the
    		// current sample then takes the last slot. Example: previous samples 0, 4 and 8 with a
    		// current sample of 12 give (12+0+4+8)/4 = 6, with integer division truncating toward
    		// zero.
    		for (int j=0; j<oldData.length-1; ++j) {
    			oldData[j] = oldData[j+1];
    			data += oldData[j];
    		}
    		oldData[oldData.length-1] = (b & 0xff) - 128;
    		
    		data /= oldData.length;
    		
    		waveData[i] = data;
    		i++;
    		
    		if ( data > maxData)
    			maxData = data;
    		if ( data < minData)
    			minData = data;    		


    		// Frame power is the sum of squared samples, scaled so that one sample at -128 adds
    		// exactly 1.0.
    		newPower += data*data / (128.0*128.0);
    	}
    	double smoothedPower = newPower;
    	// Averages this frame's power with the previous two stored frames, then pushes it into
    	// mOldPowers; the first two frames are averaged with zeros.
    	for (i=0; i<mNumOldPowers-1; ++i) {
    		mOldPowers[i] = mOldPowers[i+1];
    		smoothedPower += mOldPowers[i];
    	}
    	mOldPowers[mNumOldPowers-1] = newPower;
    	smoothedPower = smoothedPower / mNumOldPowers;
    		
    	if ( smoothedPower > mMaxPower ) 
    		mMaxPower = smoothedPower;
    	if ( smoothedPower < mMinPower ) 
    		mMinPower = smoothedPower;
    	
    	if ( smoothedPower > mNewMaxPower )
    		mNewMaxPower = smoothedPower;
    	if ( smoothedPower < mNewMinPower )
    		mNewMinPower = smoothedPower;
    	
    	mPowerCounter += 1;
    	// The counter runs from 1 to 1001, so the range is refreshed on every 1001st frame and the
    	// collectors restart at 0 and 255.
    	if ( mPowerCounter > 1000) {
    		mPowerCounter = 0;
    		mMaxPower = mNewMaxPower;
    		mMinPower = mNewMinPower;
    		mNewMaxPower=0;
    		mNewMinPower=255;
    	}
    	
    	// Maps the smoothed power into the current range scaled to 255. With min 2, max 10 and
    	// power 6, (6-2)*255/8 = 127.5, which is cast to 127.
    	double normalizedPower = (smoothedPower-mMinPower)*255 / (mMaxPower-mMinPower);

    	// Exceptions from updateIntensity are swallowed, including the one from a null
    	// mLightInterface when pattern 0 is set, so capture keeps running.
    	try {
    		mLightInterface.updateIntensity((int) normalizedPower);
    	}
    	catch (Exception ignore) {
    	}
		
	}


	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft,
			int samplingRate) {
		fileLog("fft capture");
	}

	/**
	 * Called after every command; without a LedManager nothing happens.
	 */
	void resetLeds() {
		if ( mLedManager!=null) {
			mLedManager.setColor(LedManager.LED_LEFT, 0, 0, 0);
			mLedManager.setColor(LedManager.LED_MIDDLE, 0, 0, 0);
			mLedManager.setColor(LedManager.LED_RIGHT, 0, 0, 0);
		}
	}
	
	/**
	 * A new pattern object is built on each selection, so its internal clock starts from zero, and
	 * mColor holds the color just read from the Intent. Position 0 and positions above 10 leave no
	 * pattern, so the worker thread and the capture callback have nothing to drive.
	 */
	private void setBlinkPattern(int position) {
		
		mLightInterface = null;

		switch (position) {
		case 0:
			mLightInterface = null;
			break;
		case 1:
			mLightInterface = new RedBeat(mLedManager, mColor);
			break;
		case 2:
			mLightInterface = new PowerMeter(mLedManager);
			break;
		case 3:
			mLightInterface = new Rainbow(mLedManager);
			break;
		case 4:
			mLightInterface = new MovingRainbow(mLedManager);
			break;
		case 5:
			mLightInterface = new RunningLight(mLedManager, mColor);
			break;
		case 6:
			mLightInterface = new BouncingLight(mLedManager, mColor);
			break;
		case 7:
			mLightInterface = new StrobeLight(mLedManager, mColor);
			break;
		case 8:
			mLightInterface = new Siren(mLedManager, mColor, false);
			break;
		case 9:
			mLightInterface = new Siren(mLedManager , mColor, true);
			break;
		case 10:
			mLightInterface = new HeartBeat(mLedManager , mColor);
			break;
		default:
			break;
		}
		
		// Applies the stored speed, so a new pattern keeps the last speed command.
		if ( mLightInterface != null)
			mLightInterface.setSpeed(mSpeed);
	}

	
	private void setAudioSource(int position) {
		
		// Without a Visualizer, only choosing source 1 shows a warning; source 0 has nothing to
		// disable.
		if ( mVisualizer==null ) {
			if (position==1)
				Toast.makeText(BackgroundService.this, "ERROR: Failed to create audio source (Visualizer)", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Source 0 stops waveform capture and source 1 starts it; other values are ignored.
		switch(position) {
		case 0:
			mVisualizer.setEnabled(false);
			break;
		case 1:
			mVisualizer.setEnabled(true);
			break;
		default:
			break;
		}
	}
	
	public void setColorDemoActive() {
		// Moves the end of the pause to three seconds after the latest call, so each color change
		// pushes it further out.
		mColorDemoExpirationTime = System.currentTimeMillis() + 3000;
	}

	public boolean isColorDemoActive() {
		return (System.currentTimeMillis() < mColorDemoExpirationTime);
	}
	
	private void removeStatusBarNotification() {
		
		if ( mNotificationId < 0) 
			return;

		
        mNotificationManager.cancel(STATUSBAR_NOTIFICATION_ID);
        fileLog("BGService remove statusbar notification");
        
        mNotificationId = -1;
	}
	
	private void showStatusBarNotification() {
	    // Selecting or dismissing the notification sends a stop command to this service
        Intent stopServiceIntent = new Intent(this, BackgroundService.class);
        stopServiceIntent.putExtra(COMMAND, STOP_SERVICE);
	    
	    // Request code 3 with FLAG_ONE_SHOT gives a pending intent that can be sent once; the same
	    // one serves as both the click and the delete action.
	    PendingIntent resultPendingIntent = PendingIntent.getService(this, 3, 
	    		stopServiceIntent, PendingIntent.FLAG_ONE_SHOT);
	    
	    Notification notification = new Notification(R.drawable.udisco_logo,
	            "U-Disco active",
	             System.currentTimeMillis());
        notification.setLatestEventInfo(this, "U-Disco active",
                "Select to dismiss", resultPendingIntent);
        notification.deleteIntent = resultPendingIntent;
        
	    
	    mNotificationId = STATUSBAR_NOTIFICATION_ID;

        mNotificationManager.notify(mNotificationId, notification);
        
        fileLog("BGService add statusbar notification");
        
        
	}
	
	static void fileLog(CharSequence txt) {
	}

	

/**
 * A non-static inner class, so on each tick its loop reads the outer service's current
 * mLightInterface and picks up a pattern change on the next tick.
 */
public class WorkerThread implements Runnable {
	
	// Set before the thread starts, so a stop() that comes first is not undone.
	volatile boolean mRunning = true;
	BackgroundService mBGService;
	
	public WorkerThread(BackgroundService bgService) {
		mBGService = bgService;
		(new Thread(this)).start();
	}

	@Override
	public void run() {
		
		fileLog("start thread");
		
		long oldTime = System.currentTimeMillis();
		
		while (mRunning) {
			try {
				// Sleeps about 40 ms, then passes the measured elapsed time rather than 40, so
				// patterns keep real-time pace when the sleep runs long.
				Thread.sleep(40);		
				
				long newTime = System.currentTimeMillis();
				long deltaTime = newTime - oldTime;
				oldTime = newTime;
				
				// Throws when no pattern is set; the catch ignores it and the loop continues.
				mLightInterface.tick(deltaTime);
				
			}
			catch (Exception ignore) {
			}
		}
		
		fileLog("quit thread");
	}
	
	/**
	 * Called from onDestroy on another thread; the volatile flag makes the change visible to run.
	 */
	void stop() {
		mRunning = false;
	}

}



}
