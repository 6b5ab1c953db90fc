/* Replaces controlP5's MultiListButton: a button of a MultiList, which can hold sub-buttons to its right. */
package controlP5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import processing.core.PApplet;

public class MultiListButton extends Controller {
  final List<MultiListButton> buttons = new CopyOnWriteArrayList<>();
  final MultiList list;

  MultiListButton(String name, int value, MultiList list) {
    super(name);
    this.value = value;
    this.list = list;
    cp5 = list.cp5;
    w = list.w;
    h = list.h;
  }

  public MultiListButton add(String name, int value) {
    MultiListButton button = new MultiListButton(name, value, list);
    button.x = x + w + 1;
    button.y = y + buttons.size() * h;
    buttons.add(button);
    return button;
  }

  @Override
  void draw(PApplet p) {
    p.noStroke();
    p.fill(list.at(p.mouseX, p.mouseY) == this ? cp5.colorActive : FOREGROUND);
    p.rect(x, y, w, h - 1);
    p.fill(255);
    p.text(label, x + 3, y + h - 3);
  }
}
