package com.estimote.apps.main;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (see README): the app in the stand-in world, from its launcher entry
 * (-Dstart.entry, e.g. IotGpsDemoStartActivity; default the main menu), then each text of
 * -Dstart.taps (separated by '|') tapped in turn. Every screen's texts are printed and drawn to
 * app/target/screens/NN.png. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    try (StandInWorld world = new StandInWorld()) {
      System.out.println("cloud stand-in " + world.cloud.url() + ", user " + StandInWorld.EMAIL + " / " + StandInWorld.PASSWORD);
      Phone phone = new Phone();
      phone.start(System.getProperty("start.entry"));
      phone.run(Duration.ofSeconds(2));
      String taps = System.getProperty("start.taps", "");
      int screen = 0;
      show(phone, screen++);
      for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
        System.out.println("> tap '" + text + "'");
        phone.tap(text);
        phone.run(Duration.ofSeconds(2));
        show(phone, screen++);
      }
    }
  }

  private static void show(Phone phone, int number) throws Exception {
    File png = new File("target/screens", String.format("%02d.png", number));
    phone.screenshot(png);
    System.out.println("== " + phone.current().getClass().getSimpleName() + " (" + png + ")");
    for (String text : phone.texts()) {
      System.out.println("  " + text.replace('\n', ' '));
    }
    for (android.content.Intent intent : phone.outside) {
      System.out.println("  -> to another app: " + intent);
    }
    phone.outside.clear();
  }
}
