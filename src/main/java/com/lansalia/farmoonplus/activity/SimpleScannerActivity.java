/*
 * Opens a full-screen ZXing camera view and asks for the camera permission when it is not yet
 * granted. The first barcode decoded is stored in the static barcodData, and then the activity
 * closes. The camera runs from onResume to onPause, and a permission grant that arrives later
 * starts it again.
 */
package com.lansalia.farmoonplus.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a penalty barcode with the camera. The scanned text is left in barcodData, where
 * KhalafiFragment picks it up when it resumes.
 */
public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Being static, the value outlives this activity, so the screen that resumes after finish()
     * can still read it.
     */
    public static String barcodData;
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because a single permission is requested; the request
        // code is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            scannerView.startCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is attached before the camera starts, so a decode always has somewhere to
        // go.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The text is stored before finish(), so it is already set when the previous screen
        // resumes.
        barcodData = result.getText();
        finish();
    }
}
