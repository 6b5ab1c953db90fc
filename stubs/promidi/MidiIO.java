/*
 * Replaces proMIDI's MidiIO with the calls this sketch makes: one shared instance listing the
 * output devices of javax.sound.midi, those that take messages, in MidiSystem's order.
 */
package promidi;

import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import processing.core.PApplet;

public class MidiIO {
  private static MidiIO instance;
  private final List<MidiDevice> outputs = outputDevices();

  public static synchronized MidiIO getInstance(PApplet parent) {
    if (instance == null) instance = new MidiIO();
    return instance;
  }

  /** Devices that take messages (getMaxReceivers() != 0); themidibus numbers its outputs by this too. */
  public static List<MidiDevice> outputDevices() {
    List<MidiDevice> list = new ArrayList<>();
    for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
      try {
        MidiDevice device = MidiSystem.getMidiDevice(info);
        if (device.getMaxReceivers() != 0) list.add(device);
      } catch (MidiUnavailableException e) {
        System.out.println("MIDI device " + info.getName() + " unavailable: " + e.getMessage());
      }
    }
    return list;
  }

  public void printOutputDevices() {
    System.out.println("MIDI output devices:");
    for (int i = 0; i < outputs.size(); i++) System.out.println("  " + i + ": " + getOutputDeviceName(i));
  }

  public int numberOfOutputDevices() { return outputs.size(); }

  public String getOutputDeviceName(int i) { return outputs.get(i).getDeviceInfo().getName(); }
}
