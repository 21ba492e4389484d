/*
 * Lets views be added to and removed from the inherited container; create casts whatever
 * ViewHolderBase.from builds for a parent to this type, so any other holder type throws
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class GroupViewHolder extends ViewHolderBase implements ViewHolderListener {

    public GroupViewHolder(Context context, ViewGroup group, View view) {
        super(context, group, view);
    }

    public static GroupViewHolder create(ViewGroup parent) {
        return (GroupViewHolder) ViewHolderBase.from(parent);
    }

    @Override
    public void add(View view) {
        container.add(view);
    }

    @Override
    public void remove(View view) {
        container.remove(view);
    }
}
