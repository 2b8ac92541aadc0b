package com.brimevan.android;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app as its users do, against the stand-in server, and prints the screens it shows:
 * `mvn -B -q test -Dtest=StartApp` (see README, "Start"). Not a test: its name keeps it out of a
 * plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        try {
            host.launch();
            show(host, "start-1");
            android.view.View ind = host.activity().findViewById(com.shellanoo.mm.R.id.indicator);
            System.out.println("DEBUG indicator vis=" + ind.getVisibility() + " anim=" + ind.getAnimation() + " h=" + ind.getHeight() + " w=" + ind.getWidth() + " alpha=" + ind.getAlpha());
        } finally {
            host.stop();
        }
    }

    static void show(Host host, String name) throws Exception {
        File png = host.screenshot(name);
        StringBuilder out = new StringBuilder("\n=== " + host.activity().getClass().getName() + " ===\n");
        for (String line : host.texts()) {
            out.append("  ").append(line).append('\n');
        }
        out.append("  (picture: ").append(png).append(")\n");
        System.out.println(out);
    }
}
