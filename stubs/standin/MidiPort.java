/*
 * Stand-in for a MIDI interface's output port, which these machines lack: a Java Sound MIDI device
 * that takes messages and prints each note on or off it receives on the console.
 */
package standin;

import java.util.Collections;
import java.util.List;
import javax.sound.midi.*;
import javax.sound.midi.spi.MidiDeviceProvider;

public class MidiPort extends MidiDeviceProvider {
  static final MidiDevice.Info INFO = new MidiDevice.Info("MIDI out port stand-in", "standin", "prints what it receives", "1") {};

  public MidiDevice.Info[] getDeviceInfo() { return new MidiDevice.Info[] { INFO }; }

  public MidiDevice getDevice(MidiDevice.Info info) {
    if (info != INFO) throw new IllegalArgumentException("not this provider's: " + info);
    return new Port();
  }

  static class Port implements MidiDevice, Receiver {
    volatile boolean open;

    public void send(MidiMessage message, long timeStamp) {
      // A closed port drops messages silently and ignores the timestamp, while a closed Java Sound
      // Receiver throws IllegalStateException from send.
      if (!open || !(message instanceof ShortMessage)) return;
      ShortMessage m = (ShortMessage) message;
      String what = m.getCommand() == ShortMessage.NOTE_ON ? "note on" : m.getCommand() == ShortMessage.NOTE_OFF ? "note off" : "command " + m.getCommand();
      System.out.println("MIDI port stand-in: " + what + " channel " + m.getChannel() + " pitch " + m.getData1() + " velocity " + m.getData2());
    }

    public MidiDevice.Info getDeviceInfo() { return INFO; }
    public void open() { open = true; }
    public void close() { open = false; }
    public boolean isOpen() { return open; }
    public long getMicrosecondPosition() { return -1; }
    public int getMaxReceivers() { return -1; }
    public int getMaxTransmitters() { return 0; }
    public Receiver getReceiver() { return this; }
    public List<Receiver> getReceivers() { return Collections.singletonList(this); }
    public Transmitter getTransmitter() throws MidiUnavailableException { throw new MidiUnavailableException("an output port only"); }
    public List<Transmitter> getTransmitters() { return Collections.emptyList(); }
  }
}
