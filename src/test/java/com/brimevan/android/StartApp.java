package com.brimevan.android;

import com.shellanoo.mm.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app as its users do, against the stand-in server, and prints each screen it shows
 * with a PNG of it: `mvn -B -q test -Dtest=StartApp` (README, "Start"). A new install shows the
 * tutorial; then a person signs up and opens the app again: the main screen. -Dsignup=false stops
 * after the first screen. Not a test: its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    private int step;

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        try {
            host.launch();
            show(host);
            if (!Boolean.parseBoolean(System.getProperty("signup", "true"))) {
                return;
            }
            // Sign-up as a new user goes through it: the tutorial to its end, the number, the texted
            // code, the name.
            for (int page = 0; page < 10 && host.texts().stream().noneMatch("[Get started]"::equalsIgnoreCase); page++) {
                host.swipeLeft();
            }
            show(host);
            host.tap("Get started");
            show(host);
            host.type(R.id.et_number, "7911123456");
            host.tap(R.id.iv_right);
            show(host);
            host.tap("Yes");
            show(host);
            host.type(R.id.activate1, host.server.lastCode("447911123456"));
            show(host);
            host.answerPermissions(true); // Android asks for the contacts
            host.type(R.id.btn_name, "Alex");
            host.tap(R.id.iv_right);
            show(host);
            host.tap("No, thanks");
            show(host);
            // Out of the app with Back, then in again from the launcher.
            host.back();
            host.launch();
            show(host);
        } finally {
            host.stop();
        }
    }

    private void show(Host host) throws Exception {
        File png = host.screenshot("start-" + ++step + "-" + host);
        StringBuilder out = new StringBuilder("\n=== " + step + ": " + host.activity().getClass().getName() + " ===\n");
        for (String line : host.texts()) {
            out.append("  ").append(line).append('\n');
        }
        out.append("  (picture: ").append(png).append(")\n");
        System.out.println(out);
    }
}
