package com.example.administrator.tsposapp;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner screen that IntentIntegrator opens; zxing-android-embedded does the scanning.
 */
public class ScanActivity extends CaptureActivity {
}
