/*
 * Lets the user choose a blink pattern, an audio source and, for one pattern, a color, and
 * forwards each choice to BackgroundService as an Intent carrying a command code, an integer
 * parameter and, optionally, the RGB channels. Spinner callbacks go through onItemSelected to
 * setBlinkPattern or setAudioSource, and both end in sendCommand. Seek-bar callbacks update
 * mPickedColor and preview it directly on the LEDs through a local LedManager. When a service
 * instance already exists, the spinners are restored from its stored pattern and source. Pausing
 * resets the pattern to 0, and destroying the activity sends a stop command.
 */
package com.tortavel.udisco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.tortavel.udiscobase.BackgroundService;
import com.tortavel.udiscobase.LedManager;
import com.tortavel.udiscobase.Util;

public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	
	Spinner mBlinkPatternSpinner;
	Spinner mAudioSourceSpinner;
	SeekBar mRedSeekBar; 
	SeekBar mGreenSeekBar;
	SeekBar mBlueSeekBar;
	SeekBar mSpeedSeekBar;
	View mColorPickerView;
	
	/**
	 * Color sent with blink-pattern commands. It is set by the presets in setBlinkPattern or by
	 * the picker seek bars, with each channel in 0..255.
	 */
	Util.RGB mPickedColor = new Util.RGB();
	
	/**
	 * Stays null when constructing LedManager throws, which is reported as a root failure; a null
	 * value disables the live color preview.
	 */
	LedManager mLedManager=null;
	
	int mChosenBlinkPattern = 0;
	
	// Number of pending onItemSelected callbacks caused by setSelection calls from code, which are ignored
	int mProgrammaticallyCalledSpinnerSetSelectionCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	
		mBlinkPatternSpinner = (Spinner) findViewById(R.id.blinkPatternSpinner);
		mBlinkPatternSpinner.setOnItemSelectedListener(this);
		mAudioSourceSpinner = (Spinner) findViewById(R.id.audioSourceSpinner);
		mAudioSourceSpinner.setOnItemSelectedListener(this);
		
		
		mSpeedSeekBar = (SeekBar) findViewById(R.id.seekBarSpeed);
		mSpeedSeekBar.setProgress(50);
		mSpeedSeekBar.setEnabled(false);
		
		
		
		fileLog("Create U Disco");
		
		if ( BackgroundService.sInstance!=null) {
			// Two setSelection calls follow, so two of their onItemSelected callbacks are
			// swallowed instead of going back to the service as new commands.
			mProgrammaticallyCalledSpinnerSetSelectionCount += 2;
			mBlinkPatternSpinner.setSelection(BackgroundService.sInstance.mBlinkPattern);
			mAudioSourceSpinner.setSelection(BackgroundService.sInstance.mAudioSource);
		}
		
		try {
			mLedManager = new LedManager();
		} catch (Exception e) {
			fileLog("Failed to get root");
			new AlertDialog.Builder(this)
		    	.setMessage(R.string.RootFailedWarning)
		    	.setTitle("Warning!")
		    	.setIcon(R.drawable.dialog_alert)
		    	.setPositiveButton("OK", null)
		    	.create()
		    	.show();
		}
	}

	@Override
	public void onPause() {
		
		// Leaving the screen blanks the lights by returning the pattern to 0, unless it is already
		// 0.
		sendResetBlinkPattern();
		
		super.onPause();
	}
	

	
	@Override
	public void onDestroy() {
		
		// Sent as a startService Intent; the service handles it by calling stopSelf.
		sendCommand(BackgroundService.STOP_SERVICE, 0, false);
		
		super.onDestroy();
	}
	
	private void sendResetBlinkPattern() {
		// Acts only when another pattern is showing. The counter is raised so the resulting
		// callback is not forwarded, and pattern 0 is sent directly without color extras.
		if ( mBlinkPatternSpinner.getSelectedItemPosition() !=0 ) {
			mProgrammaticallyCalledSpinnerSetSelectionCount += 1;
			mBlinkPatternSpinner.setSelection(0);
			
			sendCommand(BackgroundService.SET_BLINK_PATTERN, 0, false);			
		}
	}

	


	static void fileLog(CharSequence txt) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Each programmatic setSelection owes one callback; while the count is positive, the
		// callback is consumed here and nothing is sent.
		if (mProgrammaticallyCalledSpinnerSetSelectionCount > 0)
			--mProgrammaticallyCalledSpinnerSetSelectionCount;
		else {
			if ( parent == mBlinkPatternSpinner)
				setBlinkPattern(position);
			
			if ( parent == mAudioSourceSpinner)
				setAudioSource(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	
	private void setAudioSource(int position) {
		sendCommand(BackgroundService.SET_AUDIO_SOURCE, position, false);
	
	}

	private void setBlinkPattern(int position) {

		// Positions match the service's pattern switch. Some positions first load a preset into
		// mPickedColor: 1 gives 255,0,0, 5 and 10 give 255,255,0, and 6 and 8 give 0,255,0. The
		// others send whatever mPickedColor already holds, and positions above 10 send nothing.
		switch (position) {
		case 0:
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 1:
			mPickedColor.r = 255;
			mPickedColor.g = 0;
			mPickedColor.b = 0;
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 2:
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 3:
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 4:
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 5:
			mPickedColor.r = 255;
			mPickedColor.g = 255;
			mPickedColor.b = 0;
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 6:
			mPickedColor.r = 0;
			mPickedColor.g = 255;
			mPickedColor.b = 0;
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 7:
			// The command is sent only from the dialog's OK button, after the seek bars have
			// written the chosen channels into mPickedColor.
			getColorPickerDialog(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
					}
				}).show();
			break;
		case 8:
			mPickedColor.r = 0;
			mPickedColor.g = 255;
			mPickedColor.b = 0;
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 9:
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		case 10:
			mPickedColor.r = 255;
			mPickedColor.g = 255;
			mPickedColor.b = 0;
			sendCommand(BackgroundService.SET_BLINK_PATTERN, position, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each call starts the service if it is not running and delivers one command to
	 * onStartCommand. Without sendColorInformation the RGB extras are absent, and the service
	 * reads 0 for each channel.
	 */
	private void sendCommand(int cmd, int param, boolean sendColorInformation) {
		Intent blinkServiceIntent = new Intent(this, BackgroundService.class);
		blinkServiceIntent.putExtra(BackgroundService.COMMAND, cmd);
		blinkServiceIntent.putExtra(BackgroundService.PARAMETER, param);
		if ( sendColorInformation ) {
			blinkServiceIntent.putExtra(BackgroundService.RGB_RED, mPickedColor.r);
			blinkServiceIntent.putExtra(BackgroundService.RGB_GREEN, mPickedColor.g);
			blinkServiceIntent.putExtra(BackgroundService.RGB_BLUE, mPickedColor.b);
		}
    	startService(blinkServiceIntent);		
	}

	
	/**
	 * Builds a fresh dialog each time and repoints the three color seek-bar fields at its views,
	 * so onProgressChanged can recognise them. A maximum of 255 lets progress map straight onto a
	 * channel value. The dialog is not cancelable, so it closes only through OK, which runs
	 * okListener.
	 */
	AlertDialog getColorPickerDialog(DialogInterface.OnClickListener okListener) {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.color_picker, null);
		
		mRedSeekBar = (SeekBar) v.findViewById(R.id.seekBarRed);
		mGreenSeekBar = (SeekBar) v.findViewById(R.id.seekBarGreen);
		mBlueSeekBar = (SeekBar) v.findViewById(R.id.seekBarBlue);
	
		mRedSeekBar.setOnSeekBarChangeListener(this);
		mRedSeekBar.setMax(255);
		mGreenSeekBar.setOnSeekBarChangeListener(this);
		mGreenSeekBar.setMax(255);
		mBlueSeekBar.setOnSeekBarChangeListener(this);
		mBlueSeekBar.setMax(255);		
		
		return new AlertDialog.Builder(this)
             .setView(v)
             .setMessage("Pick Color")
             .setCancelable(false)
             .setPositiveButton("OK",
                     okListener)
             .create();		
	}
	
	private void updateSpeed(int progress) {
		sendCommand(BackgroundService.SET_SPEED, progress, false);
	}
	
	private void updatePickedColor(SeekBar seekBar, int progress) {
		
		if ( seekBar==mRedSeekBar)
			mPickedColor.r = progress;
		if ( seekBar==mGreenSeekBar) 
			mPickedColor.g = progress;
		if ( seekBar==mBlueSeekBar) 
			mPickedColor.b = progress;
		
		// Starts a three-second color demo on the service, so running patterns stop drawing and
		// the preview stays visible.
		if (BackgroundService.sInstance!=null)
			BackgroundService.sInstance.setColorDemoActive();
		
		// The preview is written straight to all three LEDs; with no root there is no mLedManager
		// and no preview.
		if (mLedManager==null)
			return;
		mLedManager.setColor(LedManager.LED_LEFT, mPickedColor.r, mPickedColor.g, mPickedColor.b);
		mLedManager.setColor(LedManager.LED_MIDDLE, mPickedColor.r, mPickedColor.g, mPickedColor.b);
		mLedManager.setColor(LedManager.LED_RIGHT, mPickedColor.r, mPickedColor.g, mPickedColor.b);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reacts to every progress change, whether it comes from the user or from code; fromUser
		// is not checked.
		if ( seekBar==mRedSeekBar || seekBar==mGreenSeekBar || seekBar==mBlueSeekBar)
			updatePickedColor(seekBar, progress);
		if ( seekBar==mSpeedSeekBar)
			updateSpeed(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Blanks the pattern before finishing; finishing then leads to onDestroy, which stops the
	 * service.
	 */
	public void quitButtonClicked(View view) {
		sendResetBlinkPattern();
		finish();
	}

	public void buyButtonClicked(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.tortavel.udiscopro"));
		startActivity(intent);
	}
	
}
