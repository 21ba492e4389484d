// Stand-in for the Kotlin stdlib's CollectionsKt base part (the superclass of CollectionsKt; no member is called).
package unnamed;

public class CollectionsKtBase {
}
