// Stand-in for the search-dialog library's Searchable (ir.mirrajabi.searchdialog.core.Searchable, a JitPack
// library that isn't served): an item that the search dialog lists and filters by its title.
package unnamed;

public interface TitledItem {
    String getTitle();
}
