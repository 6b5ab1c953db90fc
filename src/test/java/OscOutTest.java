/*
 * Points the sketch's OSC sender at a UDP socket on loopback by typing into the Settings fields.
 * It then checks the bytes of each beat's message, that a Port which is no number is ignored, and
 * that nothing arrives once osc is off.
 */
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import processing.core.PApplet;

public class OscOutTest {
  @Test
  public void eachBeatSendsTheTypedAddressAndValueToTheTypedPortWhileOscIsOn() throws Exception {
    BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff s = Running.sketch();
    PApplet settings = Running.settings;
    // Port 0 lets the system pick a free port, which is read back below.
    try (DatagramSocket target = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      target.setSoTimeout(3000);
      int port = target.getLocalPort();
      Running.type(settings, 100, 282, port + "\n");
      Running.await(() -> s.myBroadcastPort == port, 2000);
      Running.type(settings, 100, 207, "/beat");
      Thread.sleep(300);
      // Text typed without Enter must leave OSCMessage at its earlier value, because only Enter
      // submits.
      assertEquals("/Traktor.Deck1.Beat", s.OSCMessage);
      Running.type(settings, 100, 207, "\n");
      Running.await(() -> s.OSCMessage.equals("/beat"), 2000);
      Running.type(settings, 100, 232, "2.5\n");
      Running.await(() -> s.OSC_VALUE == 2.5f, 2000);
      Running.click(settings, 5, 250); // the osc toggle
      Running.await(() -> s.osc, 2000);

      // The OSC layout is big-endian: "/beat" plus zero bytes up to 8, then ",f" padded to 4, then
      // 2.5 as a 4-byte float. That makes 16 bytes, and only those are compared.
      byte[] expected = ByteBuffer.allocate(20).put("/beat".getBytes(StandardCharsets.US_ASCII)).position(8).put((byte) ',').put((byte) 'f').position(12).putFloat(2.5f).putFloat(0).array();
      assertEquals(Arrays.toString(Arrays.copyOf(expected, 16)), Arrays.toString(receive(target)));

      // A Port that is no number leaves the target as it was, and the program running.
      Running.type(settings, 100, 282, "\b\b\b\b\b\babc\n");
      // Six backspaces clear any port, since a port up to 65535 has at most five digits.
      Thread.sleep(300);
      assertEquals(port, s.myBroadcastPort);
      assertEquals(16, receive(target).length);

      Running.click(settings, 5, 250);
      Running.await(() -> !s.osc, 2000);
      Thread.sleep(100);
      // Short timeouts drain what was queued before the toggle took effect; the 1.5 s wait after
      // that must then time out.
      target.setSoTimeout(50);
      while (receive(target) != null) {} // what was sent before osc went off
      target.setSoTimeout(1500);
      assertEquals(null, receive(target));
    }
  }

  /**
   * Returns the packet's bytes trimmed to its length, or null if the socket's timeout passes
   * first.
   */
  static byte[] receive(DatagramSocket socket) throws Exception {
    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
    try {
      socket.receive(packet);
    } catch (SocketTimeoutException e) {
      return null;
    }
    return Arrays.copyOf(packet.getData(), packet.getLength());
  }
}
