/* Replaces controlP5's Textarea: text shown in a box. */
package controlP5;

import processing.core.PApplet;

public class Textarea extends Controller {
  volatile String text = "";

  Textarea(String name) { super(name); }

  public void setText(String text) { this.text = text; }

  @Override
  boolean inside(int mx, int my) { return false; }

  @Override
  void draw(PApplet p) {
    p.fill(255);
    p.text(text, x, y, w, h);
  }
}
