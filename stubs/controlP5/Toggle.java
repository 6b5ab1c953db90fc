/* Replaces controlP5's Toggle: a click flips it between on (1) and off (0). */
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller {
  Toggle(String name, boolean on) {
    super(name);
    value = on ? 1 : 0;
  }

  @Override
  void press(int mx, int my) {
    value = value == 0 ? 1 : 0;
    cp5.broadcast(this);
  }

  @Override
  void draw(PApplet p) {
    p.noStroke();
    p.fill(value != 0 ? cp5.colorActive : BACKGROUND);
    p.rect(x, y, w, h);
    p.fill(255);
    p.text(label, x, y + h + 10);
  }
}
