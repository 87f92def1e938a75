package com.galvenia.moduleimui.view.qrcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The camera screen that reads a QR code for QRCodeResultActivity (zxing's capture screen, under
 * this app's name and theme); the text read goes back through IntentIntegrator.
 */
public class QRCodeScanActivity extends CaptureActivity {
}
