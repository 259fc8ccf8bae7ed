/*
 * Scans QR codes with the camera and sends each new code as an attendance mark through a
 * background service. onCreate reads the organization code and the in/out type, builds the scanner
 * view and limits it to QR codes. onResume starts the camera with the stored camera id and flash
 * state and onPause stops it, so both toggles survive a pause. Each decoded code is shortened with
 * CommonUtils and compared with the last code sent, which suppresses repeats. A new code is
 * beeped, logged and passed to SendSmartAttendanceService along with a result receiver that calls
 * back into onResult.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.britera.sucworld.R;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.models.EmptyRecord2;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.services.SendSmartAttendanceService;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SaSmartAttendanceTwoView extends AppCompatActivity implements CallbackResultReceiver.ResultCallback,
        View.OnClickListener, ZXingScannerView.ResultHandler {

    private String organizationCode;
    private int attendanceType = -1;
    private ZXingScannerView scannerView;
    /**
     * Stays -1 only until setupScanner sets it to 0; onResume reads it, so setupScanner must run
     * in onCreate first.
     */
    private int cameraId = -1;
    private boolean flashOn;
    /**
     * Starts empty, so the first scanned code always counts as new.
     */
    private String lastScannedCode = "";

    private boolean hasFlashFeature() {
        return getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    private void setupScanner() {

        LinearLayout scanningLayout = findViewById(R.id.bar_code_scanning_layout_view);
        scannerView = new ZXingScannerView(this);
        scanningLayout.addView(scannerView);
        findViewById(R.id.camera_switch_icon_field).setOnClickListener(this);
        ImageView imgVwTorchSwitch = findViewById(R.id.torch_switch_image_field);
        imgVwTorchSwitch.setOnClickListener(this);
        // Hides the torch icon on devices without a flash, so toggleFlash cannot be triggered
        // there.
        if(!hasFlashFeature()) {
            imgVwTorchSwitch.setVisibility(View.GONE);
        }
        // These start values must be set before onResume calls startCamera and setFlash.
        cameraId = 0;
        flashOn = false;
    }

    /*
    * This method is used to send attendance inorder to mark in/out for a student.
    * */
    private void sendAttendance(String uniqueCode) {
        // The receiver posts results through a Handler bound to the calling thread's looper and
        // reports back through onResult.
        CallbackResultReceiver callbackResultReceiver = new CallbackResultReceiver(new Handler());
        callbackResultReceiver.setCallback(this);
        Intent intent = new Intent(this, SendSmartAttendanceService.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("Receiver", callbackResultReceiver);
        intent.putExtra("AttendanceType", attendanceType);
        // Keeps the repeat check equal to the code actually handed to the service.
        lastScannedCode = uniqueCode;
        intent.putExtra("UniqueCode", uniqueCode);
        startService(intent);
    }

    private void toggleCamera() {
        // Stops the current camera before starting the other one; the flash is reapplied after the
        // restart so the new camera follows flashOn.
        scannerView.stopCamera();
        // Alternates between ids 0 and 1; any value other than 0 goes back to 0.
        if (cameraId == 0) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }
        scannerView.startCamera(cameraId);
        scannerView.setFlash(flashOn);
    }

    public void toggleFlash() {
        flashOn = !flashOn;
        scannerView.setFlash(flashOn);
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // Only result code 1 carries the student record under the "StudentBarcodeInfo" key.
        if (resultCode == 1) {
            EmptyRecord2 barcodeInfoResult = (EmptyRecord2) data.getSerializable("StudentBarcodeInfo");
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        if (rawResult == null) {
            return;
        }
        String code = rawResult.getText();
        if (!TextUtils.isEmpty(code)) {
            // The shortened code is what gets compared, logged and sent, so two scans that shorten
            // to the same value count as one.
            String lastTenDigitCode = CommonUtils.lastTenDigitsAsString(code);
            if (!lastTenDigitCode.equals(lastScannedCode)) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep_sound));
                // A failure to play the sound is only logged and does not stop the attendance from
                // being sent.
                try {
                    ringtone.play();
                } catch (Exception e) {
                    DebugLog.logDebug("Error Playing sound", e.getMessage());
                }
                DebugLog.logInfo("Scanned bar code", lastTenDigitCode);
                lastScannedCode = lastTenDigitCode;
                sendAttendance(lastTenDigitCode);
            }
            // The scanner stops its preview after delivering a result, so resuming here lets the
            // next card be read, repeats included.
            scannerView.resumeCameraPreview(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks from both icons arrive here because setupScanner registers this activity as their
        // listener.
        switch (v.getId()) {
            case R.id.camera_switch_icon_field: {
                toggleCamera();
            }
            break;
            case R.id.torch_switch_image_field: {
                toggleFlash();
            }
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_scan_card_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DebugLog.logInfo("Activity", "SaSmartAttendanceTwoView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            attendanceType = extras.getInt("AttendanceType");
        }
        // setupScanner creates scannerView, so it must run before the scanner configuration below.
        setupScanner();
        List formats = new ArrayList();
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);
        scannerView.setResultHandler(this);
        scannerView.setAutoFocus(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera on every resume, because onPause released it, using the last chosen
        // camera and flash state.
        scannerView.startCamera(cameraId);
        scannerView.setFlash(flashOn);
    }

    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }
}
