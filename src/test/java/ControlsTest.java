/*
 * Drives the running sketch's tabs and settings with synthetic clicks, then waits for the fields
 * they write, since the changes land on each window's own thread.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import processing.core.PApplet;

public class ControlsTest {
  @Test
  public void aTabClickMakesItCurrentAndSetsCtid() throws Exception {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.sketch();
    // y 7 falls in the 14 px tab strip, and x 65 is expected to hit the tab with id 2.
    Running.click(s, 65, 7);
    Running.await(() -> s.ctid == 2, 2000);
    assertEquals(2, s.controlP5.window(s).currentTab().id());
    Running.click(s, 10, 7);
    Running.await(() -> s.ctid == 1, 2000);
  }

  @Test
  public void settingsWriteTheirFieldsRoundedForInts() throws Exception {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.sketch();
    PApplet settings = Running.settings;
    Running.click(settings, 305, 8); // Power 1..10 over 360 px: 8.6
    // 8.6 must round to 9, where truncating would give 8.
    Running.await(() -> s.Power == 9, 2000);
    Running.click(settings, 201, 8);
    Running.await(() -> s.Power == 6, 2000);
    Running.click(settings, 15, 120); // the Draw toggle
    Running.await(() -> !s.Draw, 2000);
    Running.click(settings, 15, 120);
    Running.await(() -> s.Draw, 2000);
  }
}
