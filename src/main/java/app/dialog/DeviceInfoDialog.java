/*
 * Shows two firmware strings in a dialog whose only way out is its single button. The setters only
 * store the values, and onCreate copies them into the text views once. They must therefore be set
 * before the dialog is first shown, and later setter calls do not change the displayed text.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class DeviceInfoDialog extends LockedDialog {
    /**
     * Read only in onCreate. A null value leaves the matching text view empty.
     */
    public String cameraFirmware, deviceFirmware;

    public DeviceInfoDialog(@NonNull Context context) {
        super(context);
    }

    public void setCameraFirmware(String cameraFirmware) {
        this.cameraFirmware = cameraFirmware;
    }

    public void setDeviceFirmware(String deviceFirmware) {
        this.deviceFirmware = deviceFirmware;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_device_info_dialog);
        TextView cameraFirmwareTv = findViewById(R.id.tv_camera_firmware_info);
        TextView deviceFirmwareTv = findViewById(R.id.tv_device_firmware_info);
        Button okBtn = findViewById(R.id.dialog_bottom_btn);

        cameraFirmwareTv.setText(cameraFirmware);
        deviceFirmwareTv.setText(deviceFirmware);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
