// Stand-in for the search-dialog library's SearchResultListener (ir.mirrajabi.searchdialog.core, not served):
// told which item the user picked in the search dialog.
package unnamed;

public interface ItemSelectListener<T> {
    void onItemSelected(DialogHandle dialog, T item, int position);
}
