/*
 * Replaces netP5's NetAddress with what this sketch calls: the IP (or host name) and port that an
 * OSC message is sent to.
 */
package netP5;

public class NetAddress {
  final String address;
  final int port;

  public NetAddress(String address, int port) {
    this.address = address;
    this.port = port;
  }

  public String address() { return address; }

  public int port() { return port; }
}
