/*
 * Lets the user enter a screen brightness from 0 to 100 and send it to the device through
 * AppGlobals.client. A text watcher enables Apply only for valid input. Apply stores the text in
 * brightness and starts applyThread, which sends it and posts MSG_FINISH to handler, closing the
 * dialog after one second. A broadcast receiver on the device message action is registered in
 * onCreate and unregistered in onDestroy. It also closes the dialog when the device switches to
 * certain work modes, powers off or starts.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selnelor.cameralib.R;

import camera.settings.DeviceInfo;
import app.common.AppGlobals;
import app.common.SyncMessageParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyScreenActivity extends Activity
{
	public static final String TAG = ModifyScreenActivity.class.getSimpleName();
	
	public static final int MSG_FINISH = 0;
	
	public EditText brightnessEdit;
	
	public Button applyButton;

	public Button cancelButton;
	
	/**
	 * Written on the UI thread before applyThread.start(), which makes the value visible to that
	 * thread.
	 */
	public String brightness;
	
	public ScreenStateReceiver receiver = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_modify_screen);

		brightnessEdit = findViewById(R.id.etBrightness);
		applyButton = findViewById(R.id.btnDialogApply);
		cancelButton = findViewById(R.id.btnDialogCancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyScreenActivity.this.finish();
            }
        });
		
		// Stays disabled until the text watcher accepts the entered text.
		applyButton.setEnabled(false);
		applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                brightness = brightnessEdit.getText().toString();

                // applyThread is a single Thread object. A tap after it has been started closes
                // the dialog instead of starting it again.
                if (applyThread.getState() == Thread.State.NEW)
                {
                    applyThread.start();
                }
                else
                {
                    ModifyScreenActivity.this.finish();
                }
                
            }
        });
		
	    this.brightnessEdit.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        	
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {

	        }
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	            
	            String input = brightnessEdit.getText().toString();

	    		Pattern input_match = Pattern.compile("[0-9]*");
	    		Matcher matcher = input_match.matcher(input);

	    		// only a brightness value from 0 to 100 can be applied
	    		if (matcher.matches()) 
	    		{
	    			// An empty string is rejected first, so parseInt never sees it. Stripping
	    			// leading zeros (keeping at least one digit) and rejecting more than 3 digits
	    			// keeps parseInt within int range. For example, 0050 becomes 50 and enables
	    			// Apply, 101 disables it, and 12345678901 is rejected by length before
	    			// parsing. Input containing non-digits skips this block and leaves the button
	    			// as it was.
	    			if("".equals(brightnessEdit.getText().toString()) || brightnessEdit.getText().toString().replaceFirst("^0+(?=.)", "").length() > 3 || (Integer.parseInt(brightnessEdit.getText().toString()) > 100 || Integer.parseInt(brightnessEdit.getText().toString()) < 0))
	    	        {
	    	        	applyButton.setEnabled(false);
	    	        }else
	    	  	    {
	    				applyButton.setEnabled(true);
	    	  	    }
	    		}
	        }
	      });
	    
		registerReceivers();
	}
	
	@Override
	public void onDestroy()
	{
		// Reset to null after unregistering so a later pass does not unregister it again.
		if (receiver != null) 
		{
			 unregisterReceiver(receiver);
			 receiver = null;
		}
		
		super.onDestroy();
	}
	
	private void registerReceivers() 
	{
		receiver = new ScreenStateReceiver();
		IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
		this.registerReceiver(receiver, filter);		
	}

	
	public class ScreenStateReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String syncMsg = intent.getStringExtra("data");
			Message msg = SyncMessageParser.parseSyncMessage(syncMsg);
			if(null==msg) return;
			// Only message type 0, carrying a DeviceInfo, is handled; other types and unparsable
			// data are ignored.
			switch(msg.what) {
				case 0:
					handleSyncMessage((DeviceInfo) msg.obj);
					break;
				default:
					break;
			}
		}
		
		private void handleSyncMessage(DeviceInfo devInfo) 
		{
			String mode = devInfo.path;
			String arg1 = devInfo.kind;
			String result = devInfo.state;
			String eventID = devInfo.label;
			String payload = devInfo.note;
			String syncMsg = "SyncMsg" + "mode:" + mode + "arg1:" + arg1 + "result:"
					+ result + "eventid" + eventID + "payload:" + payload;
			
			// The dialog closes on a work-mode switch to PLAYBACK, UVC, USB_STORAGE or
			// HDMI_PLAYBACK, on power-off, or on a STATEMNG_START event; other modes and events
			// leave it open.
			if (("STATEMNG_SWITCH_WORKMODE".equals(eventID) && "PLAYBACK"
					.equals(mode))
					|| ("STATEMNG_SWITCH_WORKMODE".equals(eventID) && "UVC"
							.equals(mode))
					|| ("STATEMNG_SWITCH_WORKMODE".equals(eventID) && "USB_STORAGE"
							.equals(mode))
					|| ("STATEMNG_SWITCH_WORKMODE".equals(eventID) && "HDMI_PLAYBACK"
							.equals(mode))
					|| "STATEMNG_POWEROFF".equals(eventID))
			{
				ModifyScreenActivity.this.finish();
				return;
			} 
			else if ("STATEMNG_START".equals(eventID)) 
			{
				ModifyScreenActivity.this.finish();
			}
		}
	}
	
	/**
	 * The client call runs here, off the UI thread; closing is left to handler, which runs on the
	 * thread that created it.
	 */
	public Thread applyThread = new Thread(){
		public void run() {
			AppGlobals.client.getIntParam(brightness);
			// finish this activity after 1 second
            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
		}; 
	};
	
	/**
	 * Constructed along with the Activity on the main thread, so handleMessage and its finish()
	 * call run on the UI thread.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_FINISH:
				ModifyScreenActivity.this.finish();
				
				break;
			default:
				break;
			}
		}
	};
}
