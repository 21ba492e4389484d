package unnamed;

/** The same bank drawables under the name CardListAdapter2 uses. */
public final class BankIcons extends BankDrawables {
}
