/*
 * A runnable entry rather than a check: it starts BackendServer on the port in Main.webServerHost,
 * launches the app on a 411x731dp xhdpi screen, and saves a PNG of the screen it reaches.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import com.pellafen.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

/**
 * The start command (see README): starts the stand-in backend at Main.webServerHost, launches the
 * app under Robolectric, prints the screen it reaches and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // The port is taken from Main.webServerHost, so the app's own URL is served unchanged; a
        // URL with no port gives -1, which ServerSocket rejects.
        BackendServer server = new BackendServer(URI.create(Main.webServerHost).getPort()).start();
        try {
            Activity screen = AppHost.launch();
            System.out.println("Reached screen: " + screen.getClass().getSimpleName());
            // The decor view already has its laid-out size, so the bitmap matches it; GraphicsMode
            // NATIVE makes draw render real pixels.
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // This path is relative to the working directory, and the target folder must exist or
            // FileOutputStream throws.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            // Stopping in finally frees the port even when launching or drawing fails.
            server.stop();
        }
    }
}
