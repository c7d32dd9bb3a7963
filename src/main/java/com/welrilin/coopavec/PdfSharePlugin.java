/*
 * Exposes one "share" call to the web layer: the PDF arrives as base64 text, is decoded into a
 * file in the app cache, exposed through a FileProvider URI, and handed to the system share
 * chooser.
 */
package com.welrilin.coopavec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;

@CapacitorPlugin(name = "PdfShare")
public class PdfSharePlugin extends Plugin {

    @PluginMethod
    public void share(PluginCall call) {
        String filename = call.getString("filename");
        String data = call.getString("data");
        if (filename == null || data == null) {
            call.reject("Fichier PDF manquant.");
            return;
        }

        try {
            Context context = getContext();
            File cacheDir = new File(context.getCacheDir(), "pdf");
            cacheDir.mkdirs();
            // Only the last path segment is kept, so "../x/report.pdf" becomes pdf/report.pdf; an
            // existing file of that name is overwritten.
            File outputFile = new File(cacheDir, new File(filename).getName());
            try (FileOutputStream output = new FileOutputStream(outputFile)) {
                output.write(Base64.decode(data, Base64.DEFAULT));
            }

            // If no provider with this authority is declared, or the pdf cache folder is not among
            // its shared paths, this throws and the call is rejected.
            Uri fileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                outputFile
            );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, "Enregistrer ou envoyer le PDF");
            getActivity().startActivity(chooser);
            // Resolves once the chooser opens, not when sharing finishes.
            call.resolve();
        } catch (Exception error) {
            call.reject("Impossible de préparer le PDF.", error);
        }
    }
}
