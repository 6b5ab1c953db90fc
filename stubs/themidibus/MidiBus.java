/*
 * Replaces The MidiBus with the calls this sketch makes: outputs chosen by their index in
 * promidi.MidiIO's list, which accumulate until cleared, and note on and off sent to each of them.
 */
package themidibus;

import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import processing.core.PApplet;
import promidi.MidiIO;

public class MidiBus {
  private final List<MidiDevice> devices = new ArrayList<>();
  private final List<Receiver> receivers = new ArrayList<>();

  public MidiBus(PApplet parent) {}

  /**
   * Returns nothing here and only prints a failure, unlike The MidiBus, whose addOutput returns
   * whether the output was added.
   */
  public synchronized void addOutput(int index) {
    MidiDevice device = MidiIO.outputDevices().get(index);
    try {
      device.open();
      receivers.add(device.getReceiver());
      devices.add(device);
    } catch (MidiUnavailableException e) {
      device.close();
      System.out.println("MIDI output " + index + " (" + device.getDeviceInfo().getName() + ") cannot be opened: " + e.getMessage());
    }
  }

  public synchronized void clearOutputs() {
    for (MidiDevice device : devices) device.close();
    devices.clear();
    receivers.clear();
  }

  public void sendNoteOn(int channel, int pitch, int velocity) { send(ShortMessage.NOTE_ON, channel, pitch, velocity); }

  public void sendNoteOff(int channel, int pitch, int velocity) { send(ShortMessage.NOTE_OFF, channel, pitch, velocity); }

  private synchronized void send(int command, int channel, int pitch, int velocity) {
    try {
      ShortMessage message = new ShortMessage(command, channel, pitch, velocity);
      for (Receiver receiver : receivers) receiver.send(message, -1);
    } catch (InvalidMidiDataException e) {
      System.out.println("MIDI message not sent: " + e.getMessage());
    }
  }
}
