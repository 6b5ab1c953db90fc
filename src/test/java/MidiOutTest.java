/*
 * Checks the MIDI output once a bank, an output device and the MIDI toggle are chosen in the
 * Settings window. Each beat must print a note on followed by a note off. Clearing the output or
 * turning MIDI off must then stop any further notes.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.Test;
import processing.core.PApplet;
import promidi.MidiIO;

public class MidiOutTest {
  static final String ON = "MIDI port stand-in: note on channel 2 pitch 64 velocity 127";
  static final String OFF = "MIDI port stand-in: note off channel 2 pitch 64 velocity 127";

  @Test
  public void eachBeatSendsNoteOnThenOffToTheChosenOutputWhileMidiIsOn() throws Exception {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.sketch();
    PApplet settings = Running.settings;
    MidiIO io = MidiIO.getInstance(s);
    int port = 0;
    while (!io.getOutputDeviceName(port).equals("MIDI out port stand-in")) port++;
    ByteArrayOutputStream out = Running.captureOut();
    // The click lands 2/15 of the way along a 149 px track that starts at x 8: 8 + round(19.87) =
    // 28.
    Running.click(settings, 8 + (int) Math.round(2 / 15.0 * 149), 148); // Bank 3: channel 2
    Running.await(() -> s.Bank == 3, 2000);
    Running.move(settings, 20, 100); // over the list, so its devices show
    // Device rows are 12 px apart from y 103, and port is the row of the device found above.
    Running.click(settings, 300, 103 + 12 * port);
    int chosen = port;
    Running.await(() -> s.lsid == chosen, 2000);
    Running.click(settings, 5, 160); // the MIDI toggle
    Running.await(() -> s.MIDI, 2000);
    Running.await(() -> out.toString().contains(ON), 3000);
    Running.await(() -> out.toString().indexOf(OFF, out.toString().indexOf(ON)) > 0, 1000);

    Running.click(settings, 20, 100); // "Midi Outputs" itself clears the outputs
    Running.await(() -> s.lsid < 0, 2000);
    // The 100 ms lets a note already on its way land before counting. The 1.5 s after it spans
    // about three bursts, which must print nothing.
    Thread.sleep(100);
    int cleared = out.size();
    Thread.sleep(1500);
    assertEquals("", out.toString().substring(cleared));

    Running.move(settings, 20, 100);
    Running.click(settings, 300, 103 + 12 * port);
    Running.click(settings, 5, 160);
    Running.await(() -> !s.MIDI, 2000);
    Thread.sleep(100);
    int off = out.size();
    Thread.sleep(1500);
    assertEquals("", out.toString().substring(off));
  }
}
