/*
 * Writes a two-second WAV, puts its path in the linein.wav property and starts the sketch through
 * main() once per JVM. It then finds the sketch and the Settings window among the AWT frames.
 * quiet() instead builds an instance without setup() for tests that call its methods directly.
 * click, move and type hand AWT events to a PApplet's dispatchEvent, and await polls for their
 * effect because the windows act on their own threads. captureOut tees System.out so printed
 * output can be checked.
 */
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;
import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import processing.core.PApplet;

/** The sketch as main() starts it, once per test run, fed 100 Hz bursts every 0.5 s by the line-in stand-in. */
final class Running {
  static BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff sketch;
  static PApplet settings;

  /**
   * The method is synchronized and the result cached, so every test class gets the same sketch and
   * controls set by one test stay set for the next.
   */
  static synchronized BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff sketch() throws Exception {
    if (sketch == null) {
      System.setProperty("linein.wav", wav().getPath());
      BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff.main(new String[0]);
      await(() -> {
        for (Frame f : Frame.getFrames()) {
          // A JFrame holds its children in its content pane, while a plain Frame, as used for
          // separate control windows, holds the PApplet directly.
          for (Component c : f instanceof javax.swing.JFrame ? ((javax.swing.JFrame) f).getContentPane().getComponents() : f.getComponents()) {
            if (c instanceof BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff) sketch = (BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff) c;
            else if (c instanceof PApplet && "Settings".equals(f.getTitle())) settings = (PApplet) c;
          }
        }
        // Both windows must have drawn more than 20 frames, so neither is still in its first
        // frames when tests start clicking.
        return sketch != null && settings != null && sketch.frameCount > 20 && settings.frameCount > 20;
      }, 20000);
    }
    return sketch;
  }

  /** A sketch that setup() has not run on, with Minim's line input (silence) and the FFT that setup() makes. */
  static BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff quiet() {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = new BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff();
    // The property is unset while the line input opens and set back afterwards, so a later
    // sketch() call still passes the wave path on.
    String wav = System.clearProperty("linein.wav");
    s.minim = new Minim(s);
    s.myInput = s.minim.getLineIn(Minim.STEREO, 1024);
    if (wav != null) System.setProperty("linein.wav", wav);
    s.myFFT = new FFT(1024, s.myInput.sampleRate());
    s.myFFT.logAverages(22, 3);
    s.Draw = false;
    return s;
  }

  static File wav() throws Exception {
    // 44100 frames per second for 2 s, at 4 bytes per stereo frame of two 16-bit samples.
    ByteBuffer pcm = ByteBuffer.allocate(44100 * 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
    for (int i = 0; i < 44100 * 2; i++) {
      // In each 22050-sample half second, the first 4410 samples (0.1 s) carry a 100 Hz sine at
      // amplitude 26000 and the rest is silence, which gives four bursts in the file.
      short v = (short) (i % 22050 < 4410 ? 26000 * Math.sin(2 * Math.PI * 100 * i / 44100.0) : 0);
      pcm.putShort(v).putShort(v);
    }
    File file = File.createTempFile("linein", ".wav");
    file.deleteOnExit();
    // Signed and little-endian, to match the buffer's byte order.
    AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(pcm.array()), format, 44100 * 2), AudioFileFormat.Type.WAVE, file);
    return file;
  }

  static void await(BooleanSupplier condition, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      // Throwing AssertionError makes JUnit report the timeout as a test failure.
      if (System.currentTimeMillis() > end) throw new AssertionError("not within " + millis + " ms");
      Thread.sleep(5);
    }
  }

  /** A press and release at x, y, as the window's AWT peer hands them on, after the pointer moved there. */
  static void click(PApplet app, int x, int y) {
    long now = System.currentTimeMillis();
    // The move comes first so the pointer is already at x, y, and hover state is current, when the
    // press arrives.
    app.dispatchEvent(new java.awt.event.MouseEvent(app, java.awt.event.MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
    app.dispatchEvent(new java.awt.event.MouseEvent(app, java.awt.event.MouseEvent.MOUSE_PRESSED, now, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1));
    app.dispatchEvent(new java.awt.event.MouseEvent(app, java.awt.event.MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, 1));
  }

  static void move(PApplet app, int x, int y) {
    app.dispatchEvent(new java.awt.event.MouseEvent(app, java.awt.event.MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
  }

  /** Clicks the text field at x, y and types the keys; '\b' is Backspace, '\n' Enter. */
  static void type(PApplet app, int x, int y, String keys) {
    click(app, x, y);
    for (char k : keys.toCharArray()) {
      // Only KEY_PRESSED is sent, carrying the key's char. '\b' and '\n' are chars 8 and 10, which
      // are Processing's BACKSPACE and ENTER.
      int code = k == '\n' ? java.awt.event.KeyEvent.VK_ENTER : k == '\b' ? java.awt.event.KeyEvent.VK_BACK_SPACE : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(k);
      app.dispatchEvent(new java.awt.event.KeyEvent(app, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, k));
    }
  }

  /** Everything printed on System.out from now on, still printed as well. */
  static ByteArrayOutputStream captureOut() {
    ByteArrayOutputStream seen = new ByteArrayOutputStream();
    java.io.PrintStream out = System.out;
    System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
      // Each byte goes both to the buffer and to the earlier System.out, so output is captured and
      // still printed; autoflush is on.
      public synchronized void write(int b) {
        seen.write(b);
        out.write(b);
      }
    }, true));
    return seen;
  }
}
