/*
 * Runs a repeating barcode scan loop for a bus and hands each scanned code to
 * SendUniqueCodeService as a tracking record. onCreate reads the bus number and position from the
 * intent, then starts and binds the service; the scan button opens the ZXing scanner, and each
 * successful scan builds a BusLocation, uploads it and schedules the next scan two seconds later.
 * A record scanned before the service connects is held and uploaded on connection, and onDestroy
 * removes any waiting scan and stops and unbinds the service.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.britera.sucworld.R;
import com.britera.sucworld.models.BusLocation;
import com.britera.sucworld.services.SendUniqueCodeService;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.Calendar;

public class BDScanBarCodeView extends Activity {

    private Intent                  serviceIntent;
    private SendUniqueCodeService   boundService;
    private String                  vehicleNumber;
    private double                  latitude, longitude;
    /**
     * Posts the delayed rescans on the main thread; its queue is cleared in onDestroy.
     */
    private final Handler           handler = new Handler();
    /**
     * Holds at most one record, so a second scan before the service connects replaces the first.
     */
    private BusLocation             pendingRecord;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection   serviceConnection 	= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // cast the IBinder and get the service instance
            SendUniqueCodeService.LocalBinder binder 	= (SendUniqueCodeService.LocalBinder) service;
            boundService 						= binder.getService();
            if (pendingRecord != null) {
                // Uploads the record scanned while binding was pending, then clears it so it is
                // not sent twice.
                boundService.uploadTrackingData(null, pendingRecord);
                pendingRecord = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a disconnect, new scans are held in pendingRecord until the service connects
            // again.
            boundService 	= null;
        }
    };

    /**
     * schedules scanner call
     */
    private void scheduleScan(){
        // Relaunches the scanner 2000 ms after a successful scan, so scanning continues until the
        // user cancels.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchScanner();
            }}
                , 2000L);
    }

    /**
     * setup scan button
     */
    private void setupScanButton(){
        final View scanBtn  = findViewById(R.id.scan_suc_btn_field);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanner();
            }
        });
    }

    /**
     * launch barcode scanner
     */
    private void launchScanner(){
           IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCameraId(0);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // parseActivityResult returns null for results that are not from the scanner; those go to
        // the superclass.
        IntentResult scanResult =     IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                //we have a result
                if(scanResult.getContents() == null){
                    // A cancelled scan makes no record and schedules no rescan, which ends the
                    // loop.
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                }else{
                    String uniqueCode	                            = scanResult.getContents();
                    BusLocation scanningRecord                      = new BusLocation();
                    scanningRecord.setId(CommonUtils.lastTenDigitsAsString(uniqueCode));
                    // Filled as the student tracking screen fills its scan record.
                    scanningRecord.setBusNumber(vehicleNumber);
                    scanningRecord.setDateTime(CommonUtils.formatDateMdyDash(Calendar.getInstance()));
                    scanningRecord.setImei("android_id");
                    // Latitude and longitude are the fixed values read in onCreate, so every
                    // record from this screen carries the same position.
                    scanningRecord.setLatitude(latitude + "");
                    scanningRecord.setLongitude(longitude + "");
                    if (boundService != null) {
                        boundService.uploadTrackingData(null, scanningRecord);
                    } else {
                        pendingRecord = scanningRecord;
                    }

                    scheduleScan();
                }
            }else{
                super.onActivityResult(requestCode, resultCode, data);
            }    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_scan_bar_code_view);

        DebugLog.logInfo("Activity", "BDScanBarCodeView");

        // The bus driver's menu puts the bus number and where the bus is.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            vehicleNumber = b.getString("VehicleNumber");
            // getDouble returns 0.0 when the key is absent.
            latitude = b.getDouble("Latitude");
            longitude = b.getDouble("Longitude");
        }

        setupScanButton();
        serviceIntent	= new Intent(this, SendUniqueCodeService.class);
        // Starting as well as binding keeps the service running apart from the binding; onDestroy
        // stops it explicitly.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a rescan still waiting, so the scanner is not launched after this activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        stopService(serviceIntent);
        unbindService(serviceConnection);
    }
}
