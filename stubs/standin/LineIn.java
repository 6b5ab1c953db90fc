/*
 * Stand-in for the sound card's line input, which these machines lack: a Java Sound mixer whose
 * one TargetDataLine loops the PCM of the WAV file named by the system property linein.wav, paced
 * to real time, or delivers silence when no file is named. It offers no SourceDataLine.
 */
package standin;

import java.io.File;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public class LineIn extends MixerProvider {
  static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
  static final Mixer.Info INFO = new Mixer.Info("Line-in stand-in", "standin", "WAV file or silence", "1") {};
  static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, FORMAT);

  public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }

  public Mixer getMixer(Mixer.Info info) { return info == INFO ? new Input() : null; }

  static class Input implements Mixer {
    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[] { LINE }; }
    public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
    public boolean isLineSupported(Line.Info info) { return LINE.matches(info); }
    public Line getLine(Line.Info info) throws LineUnavailableException {
      if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
      return new Wav();
    }
    public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
    public Line[] getSourceLines() { return new Line[0]; }
    /**
     * Lines this mixer has opened are never listed, unlike a Java Sound mixer, whose
     * getTargetLines returns the target lines currently open on it.
     */
    public Line[] getTargetLines() { return new Line[0]; }
    /**
     * Synchronizing and unsynchronizing do nothing here, even though isSynchronizationSupported
     * reports false, whereas Java Sound's Mixer contract throws IllegalArgumentException for lines
     * it cannot synchronize.
     */
    public void synchronize(Line[] lines, boolean maintainSync) {}
    public void unsynchronize(Line[] lines) {}
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() {}
    public void close() {}
    public boolean isOpen() { return true; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type control) { return false; }
    public Control getControl(Control.Type control) { throw new IllegalArgumentException(control + " not supported"); }
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
  }

  /** The line: the whole file is read at open() and looped; read() blocks until real time catches up. */
  static class Wav implements TargetDataLine {
    AudioFormat format = FORMAT;
    int bufferSize;
    byte[] pcm;
    int pos;
    long frames, started;
    volatile boolean open, running;

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
      this.format = format;
      this.bufferSize = bufferSize;
      String name = System.getProperty("linein.wav");
      pcm = new byte[format.getFrameSize()];
      if (name != null && !name.isEmpty()) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(name))) {
          AudioInputStream pcmIn = in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
          byte[] all = pcmIn.readAllBytes();
          if (all.length >= pcm.length) pcm = all;
        } catch (Exception e) {
          throw (LineUnavailableException) new LineUnavailableException("cannot read " + name + ": " + e).initCause(e);
        }
      }
      pos = 0;
      frames = 0;
      open = true;
    }

    public void open(AudioFormat format) throws LineUnavailableException { open(format, format.getFrameSize() * 4096); }
    public void open() throws LineUnavailableException { open(FORMAT); }

    public int read(byte[] b, int off, int len) {
      int frameSize = format.getFrameSize();
      len -= len % frameSize;
      if (!open || len <= 0) return 0;
      if (frames == 0) started = System.nanoTime();
      for (int i = 0; i < len; i++) {
        b[off + i] = pcm[pos];
        pos = (pos + 1) % (pcm.length - pcm.length % frameSize);
      }
      frames += len / frameSize;
      long due = started + (long) (frames * 1e9 / format.getFrameRate());
      long wait = due - System.nanoTime();
      if (wait > 0) {
        try {
          Thread.sleep(wait / 1000000, (int) (wait % 1000000));
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      return len;
    }

    public void start() { running = true; }
    public void stop() { running = false; }
    /**
     * Besides discarding nothing, flush resets the frame count, so the position restarts at zero
     * and the next read restarts the pacing clock, while a Java Sound line's flush only drops
     * queued data.
     */
    public void flush() { frames = 0; }
    public void close() { open = running = false; }
    public void drain() {}
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public boolean isOpen() { return open; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    public int available() { return 0; }
    public int getFramePosition() { return (int) frames; }
    public long getLongFramePosition() { return frames; }
    public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return LINE; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type control) { return false; }
    public Control getControl(Control.Type control) { throw new IllegalArgumentException(control + " not supported"); }
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
  }
}
