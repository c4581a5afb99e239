/*
 * Chooses a ViewHolderFactory for each view type from the map passed in, using it first for the
 * view and then for the holder that wraps that view.
 */
package at.solvonex.mobile.csslib.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class ViewTypeAdapter<ItemType> extends BaseAdapter<ItemType> {

    private HashMap<Integer, ViewHolderFactory<ItemType>> viewHolderFactories;

    public ViewTypeAdapter(HashMap<Integer, ViewHolderFactory<ItemType>> viewHolderFactories) {
        this.viewHolderFactories = viewHolderFactories;

    }

    @Override
    protected View onCreateView(ViewGroup parent, int viewType) {
        // A view type with no factory yields null here and in onCreateViewHolder.
        return viewHolderFactories.containsKey(viewType) ? viewHolderFactories.get(viewType).createView(parent) : null;
    }

    @Override
    protected BaseViewHolder<ItemType> onCreateViewHolder(ViewGroup parent, int viewType, View view) {
        return viewHolderFactories.containsKey(viewType) ? viewHolderFactories.get(viewType).createViewHolder(parent, view) : null;
    }
}
