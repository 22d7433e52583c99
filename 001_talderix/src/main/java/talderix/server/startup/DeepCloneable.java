/*
 * Marks objects that can return a recursive copy of themselves.
 */
package talderix.server.startup;

public interface DeepCloneable {
	DeepCloneable deepClone();
}
