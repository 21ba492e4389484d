/*
 * Extends ReflectiveType with a getter for the Class an implementation targets.
 */
package unnamed;

public interface TypeProvider extends ReflectiveType {
    Class<?> getTargetClass();
}
