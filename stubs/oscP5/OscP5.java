/*
 * Replaces oscP5's OscP5 with what this sketch calls: a UDP socket bound to the listening port (or
 * to a free port when that one is taken) from which messages are sent. Nothing received is handed
 * on, as the sketch has no oscEvent().
 */
package oscP5;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import netP5.NetAddress;

public class OscP5 {
  private final DatagramSocket socket;

  public OscP5(Object parent, int listeningPort) {
    DatagramSocket s;
    try {
      s = new DatagramSocket(listeningPort);
    } catch (SocketException taken) {
      System.out.println("OSC: port " + listeningPort + " cannot be opened (" + taken.getMessage() + "); sending from a free port");
      try {
        s = new DatagramSocket();
      } catch (SocketException e) {
        throw new IllegalStateException("no UDP socket for OSC", e);
      }
    }
    socket = s;
  }

  public void send(OscMessage message, NetAddress target) {
    byte[] data = message.getBytes();
    try {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(target.address()), target.port()));
    } catch (IOException | IllegalArgumentException e) {
      System.out.println("OSC: not sent to " + target.address() + ":" + target.port() + ": " + e);
    }
  }
}
