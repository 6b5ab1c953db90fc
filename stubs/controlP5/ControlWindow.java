/*
 * Replaces controlP5's ControlWindow: the sketch's own window or a separate window with its own
 * PApplet in a java.awt.Frame. Each has tabs; the controls of the current tab are drawn after the
 * window's draw() and take its mouse and keys, on that window's animation thread.
 */
package controlP5;

import java.awt.Frame;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlWindow {
  static final int TAB_HEIGHT = 14;
  final ControlP5 cp5;
  final PApplet papplet;
  final List<Tab> tabs = new CopyOnWriteArrayList<>();
  volatile Tab current;
  volatile int background;
  Controller pressed;
  Textfield focus;

  ControlWindow(ControlP5 cp5, PApplet papplet) {
    this.cp5 = cp5;
    this.papplet = papplet;
    tab("default");
    papplet.registerMethod("draw", this);
    papplet.registerMethod("mouseEvent", this);
    papplet.registerMethod("keyEvent", this);
  }

  ControlWindow(ControlP5 cp5, String title, int w, int h) {
    this(cp5, new PApplet() {
      public void setup() { size(w, h); }

      public void draw() {} // PApplet's own draw() ends the animation thread
    });
    Frame frame = new Frame(title);
    papplet.frame = frame;
    frame.add(papplet);
    papplet.setSize(w, h);
    papplet.setPreferredSize(papplet.getSize());
    frame.pack();
    frame.setResizable(false);
    frame.setVisible(true);
    papplet.init();
  }

  public void setBackground(int color) { background = color; }

  public Tab currentTab() { return current; }

  Tab tab(String name) {
    for (Tab tab : tabs) if (tab.name.equals(name)) return tab;
    Tab tab = new Tab(name, this);
    tabs.add(tab);
    if (current == null) current = tab;
    return tab;
  }

  public void draw() {
    papplet.pushStyle();
    if (papplet != cp5.papplet) papplet.background(background);
    papplet.textSize(10);
    for (Controller c : cp5.controllers) if (c.tab == current && !(c instanceof MultiList)) c.draw(papplet);
    for (Controller c : cp5.controllers) if (c.tab == current && c instanceof MultiList) c.draw(papplet); // open lists on top
    if (tabs.size() > 1) for (Tab tab : tabs) tab.draw(papplet);
    papplet.popStyle();
  }

  public void mouseEvent(MouseEvent e) {
    int mx = e.getX(), my = e.getY();
    for (Controller c : cp5.controllers) if (c instanceof MultiList && c.tab == current) ((MultiList) c).hover(mx, my);
    if (e.getAction() == MouseEvent.PRESS) {
      pressed = null;
      focus = null;
      if (tabs.size() > 1) for (Tab tab : tabs) if (tab.inside(mx, my)) {
        current = tab;
        if (tab.activateEvent) cp5.broadcast(tab);
        return;
      }
      for (Controller c : cp5.controllers) if (c.tab == current && c.inside(mx, my) && (pressed == null || c instanceof MultiList)) pressed = c;
      if (pressed instanceof Textfield) focus = (Textfield) pressed;
      if (pressed != null) pressed.press(mx, my);
    } else if (e.getAction() == MouseEvent.DRAG && pressed != null) {
      pressed.drag(mx, my);
    } else if (e.getAction() == MouseEvent.RELEASE) {
      pressed = null;
    }
  }

  public void keyEvent(KeyEvent e) {
    if (e.getAction() == KeyEvent.PRESS && focus != null) focus.key(e.getKey());
  }
}
