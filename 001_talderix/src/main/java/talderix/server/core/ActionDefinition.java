package talderix.server.core;

/**
 * Describes an action that a unit type offers: its name, the class that carries it out, the
 * description shown to players, the argument it takes (<code>VOID</code>, <code>UNIT</code> or
 * <code>POSITION</code>) and whether it runs at once, even on a busy unit.
 */
public class ActionDefinition {
  private String name;
  private Class actionClass;
  private String description;
  private String argumentType;
  /**
   * Stays false unless setInstantaneous is called after construction, so an action entry without
   * the key is not instantaneous.
   */
  private boolean instantaneous = false;

  public ActionDefinition( String name, Class actionClass, String description, String argumentType ) {
    this.name = name;
    this.actionClass = actionClass;
    this.description = description;
    this.argumentType = argumentType;
  }

  public String getName() {
    return name;
  }

  /**
   * The name identifies the action within its unit type.
   */
  public String getId() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getArgumentType() {
    return argumentType;
  }

  public Class getActionClass() {
    return actionClass;
  }

  public boolean isInstantaneous() {
    return instantaneous;
  }

  /**
   * Set from the action's entry in the unit type file.
   */
  public void setInstantaneous( boolean instantaneous ) {
    this.instantaneous = instantaneous;
  }

  public String toString() {
    // Example: an action move described as Move the unit with argument POSITION prints as move
    // (Move the unit, POSITION, instantaneous). The last part is left out when the action is not
    // instantaneous.
    return name + " (" + description + ", " + argumentType + ( instantaneous ? ", instantaneous)" : ")" );
  }
}
