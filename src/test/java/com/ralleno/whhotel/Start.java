/*
 * Launches the app cold and takes the first screen opened after the cover. It prints that screen's
 * class name and the path of the screenshot written from it, and asserts nothing, so it serves as
 * a smoke run.
 */
package com.ralleno.whhotel;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would (README: mvn -B test -Dtest=Start), prints the screen it
 * opens after the cover and writes a screenshot of it under target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

	@Test
	public void start() throws Exception {
		launch();
		Activity screen = next();
		System.out.println("The app opened " + screen.getClass().getName());
		System.out.println("Screenshot: " + screenshot(screen, "start").getAbsolutePath());
	}
}
