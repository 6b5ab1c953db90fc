/*
 * Replaces oscP5's OscMessage with what this sketch calls: an address and float arguments, encoded
 * in OSC 1.0's wire format.
 */
package oscP5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OscMessage {
  private final String address;
  private final List<Float> arguments = new ArrayList<>();

  public OscMessage(String address) { this.address = address; }

  public void add(float value) { arguments.add(value); }

  /** Address and type tags NUL-padded to a multiple of 4 bytes, then each float big-endian. */
  byte[] getBytes() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      out.write(padded(address));
      out.write(padded("," + "f".repeat(arguments.size())));
      for (float value : arguments) out.writeFloat(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  private static byte[] padded(String s) {
    byte[] text = s.getBytes(StandardCharsets.UTF_8);
    byte[] result = new byte[(text.length / 4 + 1) * 4];
    System.arraycopy(text, 0, result, 0, text.length);
    return result;
  }
}
