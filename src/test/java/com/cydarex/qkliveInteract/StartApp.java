/*
 * A manual run that opens the start screen and the screen it leads to, then prints that screen's
 * visible texts and renders its decor view into a PNG.
 */
package com.cydarex.qkliveInteract;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as the launcher does, with the stub server running,
 * prints the texts on the screen it reaches and saves a screenshot to target/start-screen.png.
 * Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.server();
		TestSupport.hostDevice();
		// launch returns the start screen once it has started another screen; next opens that one,
		// and that is the screen printed and drawn.
		Activity screen = TestSupport.next(TestSupport.launch());
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : TestSupport.texts(root)) {
			System.out.println("  " + text);
		}
		// The decor view has its size from the layout that setup ran; NATIVE graphics mode makes
		// draw put real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
