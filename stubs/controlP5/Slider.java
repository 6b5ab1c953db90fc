/* Replaces controlP5's Slider: horizontal when wider than tall, else vertical; a press or drag sets its value. */
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {
  final float min, max;

  Slider(String name, float min, float max, float value) {
    super(name);
    this.min = min;
    this.max = max;
    this.value = value;
  }

  @Override
  void press(int mx, int my) {
    float at = w > h ? (mx - x) / (float) w : (y + h - my) / (float) h;
    value = PApplet.constrain(min + at * (max - min), min, max);
    cp5.broadcast(this);
  }

  @Override
  void drag(int mx, int my) { press(mx, my); }

  @Override
  void draw(PApplet p) {
    float at = (value - min) / (max - min);
    p.noStroke();
    p.fill(BACKGROUND);
    p.rect(x, y, w, h);
    p.fill(cp5.colorActive);
    if (w > h) p.rect(x, y, at * w, h);
    else p.rect(x, y + h - at * h, w, at * h);
    p.fill(255);
    String shown = value == Math.round(value) ? String.valueOf(Math.round(value)) : PApplet.nf(value, 0, 2);
    if (w > h) {
      p.text(shown, x + 3, y + h - 3);
      p.text(label, x + w + 4, y + h - 3);
    } else {
      p.text(shown, x + w + 4, y + 10);
      p.text(label, x + w + 4, y + h - 3);
    }
  }
}
