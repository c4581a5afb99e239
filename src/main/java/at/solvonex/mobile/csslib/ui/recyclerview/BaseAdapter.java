/*
 * Keeps an ordered item list for a RecyclerView and sends the matching notification for each
 * change. onCreateViewHolder calls the two abstract hooks, view first and then holder, and
 * attaches the click listener. onBindViewHolder then passes the item at the position to the
 * holder.
 */
package at.solvonex.mobile.csslib.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseAdapter<ItemType> extends RecyclerView.Adapter<BaseViewHolder<ItemType>> {

    private OnItemClickListener<ItemType> onItemClickListener;

    protected abstract BaseViewHolder<ItemType> onCreateViewHolder(ViewGroup parent, int viewType, View view);

    protected abstract View onCreateView(ViewGroup parent, int viewType);

    protected ArrayList<ItemType> items = new ArrayList<>();

    @Override
    public BaseViewHolder<ItemType> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = onCreateView(parent, viewType);
        BaseViewHolder<ItemType> viewHolder = onCreateViewHolder(parent, viewType, view);
        // The listener is read at creation time, so holders made before a later
        // setOnItemClickListener call keep the old listener.
        viewHolder.setOnItemClickListener(onItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ItemType> holder, int position) {
        ItemType item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(int position, ItemType item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(ItemType item) {
        // Matches by equals and removes only the first match; an item that is not in the list
        // causes no notification.
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void setItems(ArrayList<ItemType> items) {
        int oldSize = this.items.size();
        // The list is stored as given, not copied, so later changes the caller makes to it are not
        // notified.
        this.items = items;
        notifyItemRangeRemoved(0, oldSize);
        notifyItemRangeInserted(0, items.size());
    }

    public ArrayList<ItemType> getItems() {
        // Returns the live list, so edits made through it bypass the notifications.
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener<ItemType> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
