/* Replaces controlP5's Tab: a clickable tab of a window, which raises an event when activateEvent is on. */
package controlP5;

import processing.core.PApplet;

public class Tab extends Controller {
  final ControlWindow window;
  boolean activateEvent;
  int colorActive, colorForeground = FOREGROUND;

  Tab(String name, ControlWindow window) {
    super(name);
    this.window = window;
    cp5 = window.cp5;
  }

  public Tab activateEvent(boolean on) {
    activateEvent = on;
    return this;
  }

  public void setColorActive(int color) { colorActive = color; }

  public void setColorForeground(int color) { colorForeground = color; }

  @Override
  void draw(PApplet p) {
    x = 0;
    for (Tab tab : window.tabs) {
      if (tab == this) break;
      x += tab.w + 1;
    }
    y = 0;
    w = (int) p.textWidth(label) + 8;
    h = ControlWindow.TAB_HEIGHT;
    p.noStroke();
    p.fill(window.current == this ? (colorActive != 0 ? colorActive : cp5.colorActive) : colorForeground);
    p.rect(x, y, w, h);
    p.fill(255);
    p.text(label, x + 4, y + h - 4);
  }
}
