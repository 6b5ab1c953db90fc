/* Replaces controlP5's Textfield: a click focuses it, typed keys edit it and Enter submits its text. */
package controlP5;

import processing.core.PApplet;
import processing.core.PConstants;

public class Textfield extends Controller {
  String text = "", submitted = "";

  Textfield(String name) { super(name); }

  @Override
  public String stringValue() { return submitted; }

  void key(char key) {
    if (key == PConstants.BACKSPACE) {
      if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
    } else if (key == PConstants.ENTER || key == PConstants.RETURN) {
      // The typed text stays after Enter in this stub, unlike controlP5, which clears it by
      // default.
      submitted = text;
      cp5.broadcast(this);
    } else if (key != PConstants.CODED && key >= ' ' && key != PConstants.DELETE) {
      text += key;
    }
  }

  @Override
  void draw(PApplet p) {
    p.stroke(FOREGROUND);
    p.fill(BACKGROUND);
    p.rect(x, y, w, h);
    p.fill(255);
    ControlWindow window = tab.window;
    p.text(text + (window.focus == this && p.frameCount / 20 % 2 == 0 ? "|" : ""), x + 3, y + h - 3);
    p.text(label, x + w + 4, y + h - 3);
  }
}
