/*
 * Replaces controlP5's Controller: a named control with a place, a value and an id (-1 until set),
 * shown on one tab of one window.
 */
package controlP5;

import processing.core.PApplet;

public class Controller {
  static final int BACKGROUND = 0xff003652, FOREGROUND = 0xff00698c;
  final String name;
  String label;
  float value;
  int id = -1;
  int x, y, w, h;
  Tab tab;
  ControlP5 cp5;

  Controller(String name) {
    this.name = name;
    label = name;
  }

  public int id() { return id; }

  public String name() { return name; }

  public String stringValue() { return String.valueOf(value); }

  public void setId(int id) { this.id = id; }

  public void setLabel(String label) { this.label = label; }

  public void moveTo(String tabName) { tab = cp5.tab(tabName); }

  public void setWindow(ControlWindow window) { tab = window.tab("default"); }

  boolean inside(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }

  void press(int mx, int my) {}

  void drag(int mx, int my) {}

  void draw(PApplet p) {}
}
