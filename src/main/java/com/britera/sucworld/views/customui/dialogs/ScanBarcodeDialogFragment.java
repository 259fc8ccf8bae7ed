package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StringPair;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * This Dialog used for ScanBarcode .
 * It launches camera and scans the QR formats
 * Then returns the scanned bar code
 * */


public class ScanBarcodeDialogFragment extends DialogFragment implements View.OnClickListener, ZXingScannerView.ResultHandler  {

    private ZXingScannerView scannerView;
    private Dialog scanDialog;
    private LoadListener listener;

    /*Flag if flash is On*/
    private boolean flashOn;
    /*Flag for Camera-Facing*/
    private int cameraFacing = -1;
    /*Flag if the camera was stopped by onPause*/
    private boolean cameraStopped;

    /*Dismiss Dialog*/
    private void dismissDialog() {
        // Only dismisses while showing, so calling this again after a scan or from elsewhere does
        // nothing.
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
    }

    /*Is Flash present on device*/
    private boolean hasFlash() {
        // Reads the flash feature through the activity, so this must run only while the fragment
        // is attached.
        return getActivity().getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /*Bind Views*/
    private void setupViews(View view) {
        LinearLayout container_layout = view.findViewById(R.id.bar_code_scanning_layout_view);
        // The scanner view is created here, so setupViews must run before any scannerView call in
        // onCreateDialog and before onPause can use it.
        scannerView = new ZXingScannerView(getActivity());
        container_layout.addView(scannerView);

        view.findViewById(R.id.camera_switch_icon_field).setOnClickListener(this);
        ImageView torchImg = view.findViewById(R.id.torch_switch_image_field);
        torchImg.setOnClickListener(this);
        // Devices without a flash never show the torch control, so toggleFlash is only reached
        // where a flash exists.
        if (!hasFlash()) {
            torchImg.setVisibility(View.GONE);
        }
        // Starts at 0, the value of CAMERA_FACING_BACK, replacing the -1 set at declaration; flash
        // always starts off for each new dialog.
        cameraFacing = 0;
        flashOn = false;
    }

    public static ScanBarcodeDialogFragment newInstance() {
        return new ScanBarcodeDialogFragment();
    }

    /*Stops the camera when the fragment is paused */
    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
        cameraStopped = true;
    }

    /*Restarts the camera when the fragment resumes after a pause */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraStopped) {
            cameraStopped = false;
            scannerView.setResultHandler(this);
            scannerView.startCamera(cameraFacing);
            scannerView.setFlash(flashOn);
        }
    }

    /*This method used to switch between Front And Back Camera*/
    private void switchCamera() {
        scannerView.stopCamera();
        // Only flips between back (0) and front (1); any other value, such as the initial -1,
        // becomes back.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        scannerView.startCamera(cameraFacing);
        // flashOn is kept across switches, so it is applied again to the newly selected camera.
        scannerView.setFlash(flashOn);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /*Toggle Flash to ON/OFF*/
    public void toggleFlash() {
        flashOn = !flashOn;
        scannerView.setFlash(flashOn);
    }

    /*This method gets called when Scanned sucessfully
     * Passes Scanned string and bar code format to the listener
     *and dismisses the dialog*/
    @Override
    public void handleResult(Result result) {
        // A null result is ignored and the dialog stays open.
        if (result == null) {
            return;
        }
        Uri notification = Uri.parse("android.resource://"+getActivity().getPackageName()+"/" + R.raw.beep_sound);
        Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
        // A failure to play the sound is only logged, so the result still reaches the listener and
        // the dialog still closes.
        try {
            r.play();
        } catch (Exception e) {
            DebugLog.logDebug("Error Playing sound", e.getMessage());
        }
        String scannedBarCode = result.getText();
        com.google.zxing.BarcodeFormat barcodeFormat = result.getBarcodeFormat();
        DebugLog.logInfo("Scanned bar code Result", scannedBarCode);
        StringPair pair = new StringPair();
        // The listener gets the format name as first and the scanned text as second.
        pair.setFirst(barcodeFormat.name());
        pair.setSecond(scannedBarCode);
        // The listener is optional; without one the scan is dropped but the dialog still closes.
        if (listener != null) {
            listener.onResult(pair);
        }
        /*closing dialog*/
        dismissDialog();
    }


    /*Click Events*/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*Switches Camera to Back <->  Front*/
            case R.id.camera_switch_icon_field:
                switchCamera();
                break;
            /*Toggle Torch To ON/OFF*/
            case R.id.torch_switch_image_field:
                toggleFlash();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        scanDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen awake while the camera preview is showing.
        scanDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.scan_bar_code_view, null, false);
        scanDialog.setContentView(view);
        setupViews(view);
        DebugLog.logInfo("DialogFragment", "ScanBarcodeDialogFragmentView");
        // Configuration runs after setupViews, which has already set cameraFacing to back and
        // flashOn to false.
        scannerView.setFormats(AppUtils.getQrFormats());
        scannerView.setResultHandler(this); // Register this fragment for result callbacks
        scannerView.setAutoFocus(true);
        scannerView.startCamera(cameraFacing);
        scannerView.setFlash(flashOn);
        return scanDialog;
    }
}
