/*
 * Inflates one layout resource and builds a holder of the given class by reflection, through its
 * public constructor that takes a single View.
 */
package at.solvonex.mobile.csslib.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.solvonex.mobile.csslib.log.Log;

import java.lang.reflect.Constructor;

public class SimpleViewHolderFactory<ItemType> implements ViewHolderFactory<ItemType> {

    private final int viewResId;
    private final Class<? extends BaseViewHolder<ItemType>> viewHolderClass;

    public SimpleViewHolderFactory(int viewResId, Class<? extends BaseViewHolder<ItemType>> viewHolderClass) {
        this.viewResId = viewResId;
        this.viewHolderClass = viewHolderClass;
    }

    @Override
    public View createView(ViewGroup parent) {
        // With attachToRoot false, the view gets the parent's layout params but is not added to
        // it; RecyclerView attaches it itself.
        return LayoutInflater.from(parent.getContext()).inflate(viewResId, parent, false);
    }

    @Override
    public BaseViewHolder<ItemType> createViewHolder(ViewGroup parent, View view) {
        BaseViewHolder<ItemType> holder;
        try {
            // A class without a public (View) constructor, such as a non-static inner class, fails
            // here; the error is logged and null is returned.
            Constructor<? extends BaseViewHolder<ItemType>> constructor = viewHolderClass.getConstructor(View.class);
            holder = constructor.newInstance(view);
        } catch(Exception e) {
            Log.w(this, "Could not instantiate view holder '" + viewHolderClass + "' with parameter '" + view + "'", e);
            holder = null;
        }
        return holder;
    }
}
