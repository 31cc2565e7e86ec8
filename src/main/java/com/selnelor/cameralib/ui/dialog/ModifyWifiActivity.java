/*
 * Lets the user change the device's Wi-Fi SSID and password. The SSID is always sent with the
 * fixed prefix himc_ shown beside the field, or as himc alone when the field is blank. The field
 * is pre-filled with the part of the current SSID after its first underscore. Apply reads both
 * fields into ssid and password, starts saveThread to send them through AppGlobals.client, closes
 * the dialog and relaunches the app's launch activity. A receiver on the device message action
 * closes the dialog on certain work-mode, power-off and start events.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelor.cameralib.R;

import camera.settings.DeviceInfo;
import app.common.AppGlobals;
import app.common.SyncMessageParser;
import app.common.ToastUtils;

public class ModifyWifiActivity extends Activity 
{
	public static final String TAG = ModifyWifiActivity.class.getSimpleName();
	
	/**
	 * Message codes for handler: MSG_IDLE is posted by saveThread and has no effect, while the two
	 * error codes each show a toast.
	 */
	public static final int MSG_IDLE = 0;
	public static final int MSG_SSID_ERROR = 1;
	public static final int MSG_PASSWORD_ERROR = 2;
	
	
	public String ssid;
	
	public String password;
	
    public TextView startText;
	
	public EditText ssidEdit;
	
	public EditText passwordEdit;

	public Button applyButton;

	public Button cancelButton;

	public WifiStateReceiver receiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_modify_wifi);

        startText = findViewById(R.id.txtWifiStart);
        ssidEdit = findViewById(R.id.etSSID);
		passwordEdit = findViewById(R.id.etPassword);
		applyButton = findViewById(R.id.btnDialogApply);
		cancelButton = findViewById(R.id.btnDialogCancel);

        startText.setText("himc_");

        if (AppGlobals.SessionState.wifiSsid.contains("_")) 
        {
            // For example, a current SSID of himc_cam1 pre-fills cam1, and the cursor is moved to
            // the end of the text.
            String wifiSSID = AppGlobals.SessionState.wifiSsid.substring(AppGlobals.SessionState.wifiSsid.indexOf("_")+1);
            ssidEdit.setText(wifiSSID);
            ssidEdit.setSelection(ssidEdit.getText().length());
        }else
        {
            // An SSID without an underscore has no part after the prefix, so the field starts
            // empty.
            ssidEdit.setText("");
        }
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyWifiActivity.this.finish();
            }
        });
		
		applyButton.setEnabled(true);
		applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wifiName = ssidEdit.getText().toString().trim();
                if (TextUtils.isEmpty(wifiName))
                {
                    setSSID("himc");
                }else
                {
                    setSSID("himc_" + wifiName);
                }
                setPassword(passwordEdit.getText().toString());

                // An empty password shows the password toast through handler and returns, keeping
                // the dialog open without saving.
                if ("".equals(password) || null == password)
                {
                    handler.sendEmptyMessage(MSG_PASSWORD_ERROR);
                    return;
                }

                // saveThread is a single Thread object. Once it has been started, no second start is
                // attempted.
                if (saveThread.getState() == Thread.State.NEW)
                {
                    // ssid and password are set above, before start(), which guarantees the thread
                    // sees them.
                    saveThread.start();
                }
                // The dialog finishes right after the start, without waiting for the thread's send
                // to complete.
                ModifyWifiActivity.this.finish();

                // relaunch the app so it reconnects with the new settings
                Intent mStartActivity = ModifyWifiActivity.this.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(ModifyWifiActivity.this.getBaseContext().getPackageName());
                // CLEAR_TOP removes activities above an existing instance of the launch activity
                // in the task.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ModifyWifiActivity.this.startActivity(mStartActivity);
            }
        });

		passwordEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// a non-empty password shorter than 8 characters cannot be applied
				if (s.length() > 0 && s.length() < 8) {
					// Lengths 1 to 7 disable Apply. An empty field enables it, and the click
					// handler then reports the empty password.
					applyButton.setEnabled(false);

				} else {
					applyButton.setEnabled(true);
				}
			}
		});
		
		registerReceivers();
	}
	
	@Override
	public void onDestroy()
	{
		// Reset to null after unregistering so the receiver is not unregistered twice.
		if (receiver != null) 
		{
			 unregisterReceiver(receiver);
			 receiver = null;
		}
		
		super.onDestroy();
	}
	
	private void registerReceivers() 
	{
		receiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
		this.registerReceiver(receiver, filter);		
	}

	
	public class WifiStateReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String syncMsg = intent.getStringExtra("data");
			Message msg = SyncMessageParser.parseSyncMessage(syncMsg);
			if(null==msg) return;
			// Only message type 0, carrying a DeviceInfo, is handled; null or other messages are
			// ignored.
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
			
			// Closes on a work-mode switch to PLAYBACK, UVC, USB_STORAGE or HDMI_PLAYBACK, on
			// power-off, or on STATEMNG_START.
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
				ModifyWifiActivity.this.finish();
				return;
			} 
			else if ("STATEMNG_START".equals(eventID)) 
			{
				ModifyWifiActivity.this.finish();
			}
		}
	}

	/**
	 * Created along with the Activity on the main thread, so toasts are shown from the UI thread
	 * even when a message comes from saveThread.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_IDLE:
				break;
			case MSG_SSID_ERROR:
				ToastUtils.showToast(ModifyWifiActivity.this, R.string.ssid_error_null);
				break;
			case MSG_PASSWORD_ERROR:
				ToastUtils.showToast(ModifyWifiActivity.this,
						R.string.password_error_null);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs the client call off the UI thread with the ssid and password captured when Apply was
	 * tapped.
	 */
	public Thread saveThread = new Thread(){
		public void run() {
			AppGlobals.client.setParam(ssid, password);
			// notify the handler after 0.5 second
			handler.sendEmptyMessageDelayed(MSG_IDLE, 500);
		}; 
	};
	

    private void setSSID(String ssid)
    {
        this.ssid = ssid;
    }

    private void setPassword(String password)
    {
        this.password = password;
    }
}
