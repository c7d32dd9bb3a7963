/*
 * Drives the app's main activity under Robolectric and tests its PdfShare Capacitor plugin end to
 * end. Each test gets a freshly set-up activity from the instance fields. share posts a plugin
 * call through the WebView's JavaScript interface, drains the loopers and returns the callback
 * script. The tests check that script, the cached PDF file and the started chooser intent.
 */
package com.welrilin.coopavec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Resolved from the manifest's launcher entry; the first test checks that it points at
     * MainActivity.
     */
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welrilin.coopavec");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    WebView webView = activity.getBridge().getWebView();
    /**
     * Directory the tests expect the plugin to write into; it is read directly to check file
     * contents and creation.
     */
    File pdfDir = new File(activity.getCacheDir(), "pdf");

    @Test
    public void launcherStartsBridgeWithPdfShare() {
        String shown = launch.getComponent().getShortClassName() + " " + shadowOf(webView).getLastLoadedUrl() + " "
            + activity.getBridge().getPlugin("PdfShare").getInstance().getClass().getSimpleName();
        System.out.println(shown);
        assertEquals(".MainActivity http://localhost PdfSharePlugin", shown);
    }

    // posts as Capacitor's JS bridge does (org.json reads ' as ")
    String share(String options) {
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge"))
            .postMessage("{'callbackId':'1','pluginId':'PdfShare','methodName':'share','options':{" + options + "}}");
        // Idling every looper runs the queued plugin call, then draining the main looper delivers
        // its result as evaluated JavaScript, which is what share returns.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void shareWritesPdfAndOpensChooser() throws Exception {
        // Both calls use the same name, and the file ends up holding the second payload, so a
        // repeat share replaces the earlier file and only the base name of the path is kept.
        share("'filename':'reports/avril.pdf','data':'JVBERi0x'");
        assertTrue(share("'filename':'reports/avril.pdf','data':'JVBERi0y'").contains("\"success\":true"));
        assertEquals("%PDF-2", new String(Files.readAllBytes(new File(pdfDir, "avril.pdf").toPath())));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A flags value of 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
        // the file through the FileProvider URI.
        assertEquals("android.intent.action.CHOOSER android.intent.action.SEND application/pdf 1 "
            + "content://com.welrilin.coopavec.fileprovider/pdf/avril.pdf", chooser.getAction() + " " + send.getAction()
            + " " + send.getType() + " " + send.getFlags() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareRejectsMissingOrBadPdf() {
        assertTrue(share("'data':'JVBERi0x'").contains("Fichier PDF manquant."));
        assertTrue(share("'filename':'avril.pdf'").contains("Fichier PDF manquant."));
        // This check runs before the bad-data call, so it shows that calls missing a field never
        // create the cache directory.
        assertFalse(pdfDir.exists());
        assertTrue(share("'filename':'avril.pdf','data':'@@'").contains("Impossible de préparer le PDF."));
    }
}
