// Stand-in for the Kotlin stdlib's KDeclarationContainer (the super-interface of TypeProvider).
package unnamed;

public interface ReflectiveType {
}
