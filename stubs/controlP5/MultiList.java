/*
 * Replaces controlP5's MultiList: its first-level buttons stacked at the list's place; while the
 * pointer is over the list, each one's sub-buttons show to the right of it, one row each.
 */
package controlP5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import processing.core.PApplet;

public class MultiList extends Controller {
  final List<MultiListButton> buttons = new CopyOnWriteArrayList<>();
  volatile boolean open;

  MultiList(String name) { super(name); }

  public MultiListButton add(String name, int value) {
    MultiListButton button = new MultiListButton(name, value, this);
    button.x = x;
    button.y = y + buttons.size() * h;
    buttons.add(button);
    return button;
  }

  void hover(int mx, int my) { open = (open || super.inside(mx, my)) && inside(mx, my); }

  MultiListButton at(int mx, int my) {
    for (MultiListButton b : buttons) {
      if (b.inside(mx, my)) return b;
      if (open) for (MultiListButton sub : b.buttons) if (sub.inside(mx, my)) return sub;
    }
    return null;
  }

  @Override
  boolean inside(int mx, int my) { return at(mx, my) != null; }

  @Override
  void press(int mx, int my) {
    MultiListButton button = at(mx, my);
    if (button != null) cp5.broadcast(button);
  }

  @Override
  void draw(PApplet p) {
    for (MultiListButton b : buttons) {
      b.draw(p);
      if (open) for (MultiListButton sub : b.buttons) sub.draw(p);
    }
  }
}
