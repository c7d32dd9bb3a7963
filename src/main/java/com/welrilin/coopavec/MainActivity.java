/*
 * Registers the PDF sharing plugin before super.onCreate starts the bridge, so web code can call
 * it.
 */
package com.welrilin.coopavec;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(PdfSharePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
