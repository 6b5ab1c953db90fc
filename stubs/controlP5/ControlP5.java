/*
 * Replaces controlP5 with the calls this sketch makes: sliders, toggles, text fields, a text area,
 * a multi-level list and tabs, drawn in the sketch's window or in separate control windows. A
 * change made by the user is written into the sketch's field of the same name, then the sketch's
 * controlEvent(ControlEvent) is called with the controller.
 */
package controlP5;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import processing.core.PApplet;

public class ControlP5 {
  final PApplet papplet;
  final List<Controller> controllers = new CopyOnWriteArrayList<>();
  final List<ControlWindow> windows = new CopyOnWriteArrayList<>();
  int colorActive = 0xff08a2cf;

  public ControlP5(PApplet papplet) {
    this.papplet = papplet;
    windows.add(new ControlWindow(this, papplet));
  }

  public void setColorActive(int color) { colorActive = color; }

  public ControlWindow addControlWindow(String name, int width, int height) {
    ControlWindow window = new ControlWindow(this, name, width, height);
    windows.add(window);
    return window;
  }

  public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
    return add(new Slider(name, min, max, value), x, y, w, h);
  }

  public Toggle addToggle(String name, boolean value, int x, int y, int w, int h) {
    return add(new Toggle(name, value), x, y, w, h);
  }

  public Textfield addTextfield(String name, int x, int y, int w, int h) { return add(new Textfield(name), x, y, w, h); }

  public Textarea addTextarea(String name, String text, int x, int y, int w, int h) {
    Textarea area = add(new Textarea(name), x, y, w, h);
    area.setText(text);
    return area;
  }

  public MultiList addMultiList(String name, int x, int y, int w, int h) { return add(new MultiList(name), x, y, w, h); }

  private <C extends Controller> C add(C controller, int x, int y, int w, int h) {
    controller.cp5 = this;
    controller.x = x;
    controller.y = y;
    controller.w = w;
    controller.h = h;
    controller.tab = tab("default");
    controllers.add(controller);
    return controller;
  }

  public Controller controller(String name) {
    for (Controller c : controllers) if (c.name.equals(name)) return c;
    return null;
  }

  /** A tab of the sketch's own window, made on first use. */
  public Tab tab(String name) { return windows.get(0).tab(name); }

  public ControlWindow window(PApplet papplet) {
    for (ControlWindow window : windows) if (window.papplet == papplet) return window;
    return null;
  }

  /** Writes the controller's value into the sketch's field of that name, if any, then raises the event. */
  void broadcast(Controller c) {
    try {
      Field field = papplet.getClass().getDeclaredField(c.name);
      field.setAccessible(true);
      Class<?> type = field.getType();
      if (type == float.class) field.setFloat(papplet, c.value);
      else if (type == int.class) field.setInt(papplet, Math.round(c.value));
      else if (type == boolean.class) field.setBoolean(papplet, c.value != 0);
      else if (type == String.class) field.set(papplet, c.stringValue());
    } catch (NoSuchFieldException e) {
      // a control with no field of its name only raises the event
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    try {
      papplet.getClass().getMethod("controlEvent", ControlEvent.class).invoke(papplet, new ControlEvent(c));
    } catch (InvocationTargetException e) {
      e.getCause().printStackTrace();
    } catch (NoSuchMethodException | IllegalAccessException e) {
      // the sketch takes no events
    }
  }
}
