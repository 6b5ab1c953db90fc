/*
 * Checks the beat detector two ways. One is the running sketch from Running.sketch(), polled from
 * the test thread while the generated bursts play. The other is bare sketches from
 * Running.quiet(), whose draw() and Beat() the tests call directly after setting fields by hand.
 * arm() puts the fields these tests probe into a firing state, so one changed field decides the
 * outcome, and each test then reads back what the detector wrote. The last test swaps in an FFT
 * with fixed averages and a Java2D canvas so it can read drawn pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import processing.core.PApplet;
import processing.core.PGraphics;

public class BeatDetectionTest {
  /**
   * A non-generic subinterface lets the tests build arrays of field-setting lambdas, which Java
   * rejects for a parameterized type such as Consumer<...>.
   */
  interface Sketch extends Consumer<BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff> {}

  @Test
  public void startsAndFlashesOnEachBurstAtMostOncePerGap() throws Exception {
    // Every test class in the run gets this same running sketch, so controls set by other tests,
    // such as Power, MIDI or OSC, still hold here.
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.sketch();
    assertEquals(400, s.width);
    assertEquals(200, s.height);
    // 30 is what Minim's logAverages(22, 3) yields at 44100 Hz: halving from the 22050 Hz Nyquist
    // gives 10 octaves above 22 Hz, with 3 bands each.
    assertEquals(30, s.myFFT.avgSize());
    List<Integer> beats = new ArrayList<>();
    boolean flashed = false;
    // The generated wave bursts every 0.5 s, so 3 s of polling spans about six bursts.
    long end = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < end) {
      int at = s.mydelay;
      // mydelay keeps its value between beats, so a beat is logged only when it turns to a new
      // non-zero value. at is an int, so != unboxes rather than comparing Integer references.
      if (at > 0 && (beats.isEmpty() || beats.get(beats.size() - 1) != at)) beats.add(at);
      flashed |= s.g > 0;
      Thread.sleep(1);
    }
    // The range of 5 to 8 leaves room for where in the wave the window starts and for a burst at
    // either edge.
    assertTrue("beats: " + beats, beats.size() >= 5 && beats.size() <= 8);
    // Taking mydelay values as milliseconds, consecutive beats must lie more than 60000 / MaxBPM
    // apart, one minute over the highest rate.
    for (int i = 1; i < beats.size(); i++) assertTrue("beats: " + beats, beats.get(i) - beats.get(i - 1) > 60000 / s.MaxBPM);
    assertTrue(flashed);
  }

  @Test
  public void silenceNeverBeats() {
    // With the silent line input and no setup(), 300 frames must end with g and mydelay both 0.
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    for (int i = 0; i < 300; i++) s.draw();
    assertEquals(0, s.g);
    assertEquals(0, s.mydelay);
  }

  /**
   * Sets Beat()'s inputs so that a dir field above 50 makes it fire. a, b and c are 150, above the
   * 100 given to every avg field, and all get flags are on. beat is false, milidif is 500, and a
   * known time is set to find in mydelay. Volume is left as it is.
   */
  static void arm(BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s) {
    s.a = s.b = s.c = 150;
    s.avg1 = s.avg12 = s.avg2 = s.avg22 = s.avg3 = s.avg32 = s.avgAll = s.avgAll2 = 100;
    s.get1 = s.get2 = s.get3 = s.getAll = true;
    s.dir1 = s.dir2 = s.dir3 = s.dirAll = 0;
    s.beat = false;
    s.milidif = 500;
    s.time = 12345;
    s.mydelay = 0;
    s.g = 0;
  }

  @Test
  public void eachBranchFiresAloneAndEachGateStopsIt() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    // c, b, a, then the mean: the rise picks the branch, the gates are each branch's own.
    Sketch[] rise = {x -> x.dir3 = 51, x -> x.dir2 = 51, x -> x.dir1 = 51, x -> x.dirAll = 51};
    // Each band can be blocked four ways: either avg field equal to the 150 set in a, b and c, its
    // get flag off, or a dir of exactly 50. So 51 fires and 50 does not, and the value must be
    // strictly above both limits.
    Sketch[][] gates = {
      {x -> x.avg32 = 150, x -> x.avg3 = 150, x -> x.get3 = false, x -> x.dir3 = 50},
      {x -> x.avg22 = 150, x -> x.avg2 = 150, x -> x.get2 = false, x -> x.dir2 = 50},
      {x -> x.avg12 = 150, x -> x.avg1 = 150, x -> x.get1 = false, x -> x.dir1 = 50},
      {x -> x.avgAll2 = 150, x -> x.avgAll = 150, x -> x.getAll = false, x -> x.dirAll = 50},
    };
    // Blocks shared by all bands: beat still true from the call before, a milidif of 300 instead
    // of 500, and Volume at 0.5.
    Sketch[] shared = {x -> x.beat = true, x -> x.milidif = 300, x -> x.Volume = 0.5f};
    for (int band = 0; band < 4; band++) {
      arm(s);
      rise[band].accept(s);
      s.Beat();
      // A firing call is expected to set g to 50, beat to true and mydelay to the armed time
      // 12345.
      assertEquals("band " + band, 50, s.g);
      assertTrue(s.beat);
      assertEquals(12345, s.mydelay);
      // The gates are copied into an ArrayList because List.of gives an immutable list that addAll
      // would reject.
      List<Sketch> stops = new ArrayList<>(List.of(gates[band]));
      stops.addAll(List.of(shared));
      for (Sketch stop : stops) {
        arm(s);
        rise[band].accept(s);
        stop.accept(s);
        s.Beat();
        assertEquals("band " + band, 0, s.g);
        assertFalse(s.beat);
      }
      // arm() leaves Volume alone and the last shared block set it to 0.5, so it is put back to 1
      // before the next band must fire.
      s.Volume = 1;
    }
  }

  @Test
  public void aBeatBlocksTheNextFrameOnly() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    arm(s);
    s.dir1 = s.dir2 = s.dir3 = s.dirAll = 60;
    s.Beat();
    assertTrue(s.beat);
    // g is cleared so the next call shows whether it fired again.
    s.g = 0;
    // The inputs are unchanged, but beat is still true from the call before. So nothing fires and
    // beat drops to false, which lets the third call fire again.
    s.Beat();
    assertFalse(s.beat);
    assertEquals(0, s.g);
    s.Beat();
    assertTrue(s.beat);
  }

  @Test
  public void limitsAreTwiceTheMeanTimesVolumeFlooredAtMinVol() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    // 16000 stands for 200 readings of 80: 2 × 80 × 1.5 gives the 240 expected.
    s.total1 = 200 * 80;
    s.total12 = 50 * 80;
    s.Volume = 1.5f;
    s.getavg1();
    s.getavg12();
    assertEquals(240, s.avg1, 0.01);
    assertEquals(264, s.avg12, 0.01);
    // A mean of 20 over 200 readings would give 2 × 20 × 1.5 = 60, below the floor, so the 100
    // expected is the MinVol floor.
    s.totalAll = 200 * 20;
    s.getavgAll();
    assertEquals(100, s.avgAll, 0);
  }

  @Test
  public void agcStepsDownWhenLoudUpWhenQuietAndStopsAt2() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    // Setting entry 199 to 151 makes the first draw step AGC down by 0.01, from 1 to 0.99.
    s.readingsAll[199] = 151;
    s.draw();
    assertEquals(0.99f, s.AGC, 1e-6);
    // With only silence after it, the next draw steps up by 0.0005, to 0.9905.
    s.draw();
    assertEquals(0.9905f, s.AGC, 1e-6);
    // 1.9999 + 0.0005 = 2.0004, which must be capped at 2.
    s.AGC = 1.9999f;
    s.draw();
    assertEquals(2f, s.AGC, 0);
    // With agc off, a draw is expected to reset AGC to 1.
    s.agc = false;
    s.draw();
    assertEquals(1f, s.AGC, 0);
  }

  @Test
  public void speedHoldsTheHistoryAndWaveOffErasesIt() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    // With Speed 4, a new reading is expected on the 1st and 4th of six frames. The -1 written
    // into the last slot before each draw shows whether that frame overwrote it.
    s.Speed = 4;
    StringBuilder pushed = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      s.readings1[199] = -1;
      s.draw();
      pushed.append(s.readings1[199] == -1 ? '-' : 'P');
    }
    assertEquals("P--P--", pushed.toString());
    // Speed 0 lets every frame push. Turning Wave1 off must zero readings1 and readings12, while
    // readings2 still moves away from 7.
    s.Speed = 0;
    s.Wave1 = false;
    s.readings1[199] = s.readings12[49] = 7;
    s.readings2[199] = 7;
    s.draw();
    assertEquals(0, s.readings1[199], 0);
    assertEquals(0, s.readings12[49], 0);
    assertTrue(s.readings2[199] != 7);
  }

  @Test
  public void mainTabBarsRiseFromTheBottomEdgeByFourTimesTheAverage() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.quiet();
    // Only the first average is 10 and all others are 0; logAverages below still sets the band
    // count.
    s.myFFT = new ddf.minim.analysis.FFT(1024, 44100) {
      public float getAvg(int i) {
        return i == 0 ? 10 : 0;
      }
    };
    s.myFFT.logAverages(22, 3);
    // A Java2D canvas of the sketch's 400 × 200 size, whose pixels can be read back after endDraw.
    PGraphics view = new processing.core.PGraphicsJava2D();
    view.setParent(s);
    view.setSize(400, 200);
    ((PApplet) s).g = view;
    s.width = 400;
    s.height = 200;
    s.Draw = true;
    view.beginDraw();
    s.draw();
    view.endDraw();
    // A bar 4 × 10 = 40 px up from the bottom edge at 200 covers y 160 to 199, so y 170 is green
    // and y 150 is still black.
    assertEquals(s.color(0, 128, 0), view.get(10, 170));
    assertEquals(s.color(0), view.get(10, 150));
  }
}
