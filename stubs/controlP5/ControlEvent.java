/* Replaces controlP5's ControlEvent: the controller that the user changed or clicked. */
package controlP5;

public class ControlEvent {
  private final Controller controller;

  ControlEvent(Controller controller) { this.controller = controller; }

  public Controller controller() { return controller; }
}
