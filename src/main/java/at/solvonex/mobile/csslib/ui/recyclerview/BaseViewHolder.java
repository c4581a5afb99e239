/*
 * Holds one row view, remembers the item last bound to it, and forwards clicks on the whole row to
 * the listener with that item and its adapter position.
 */
package at.solvonex.mobile.csslib.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<ItemType> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemType item;
    private OnItemClickListener<ItemType> onItemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(ItemType item) {
        this.item = item;
        onBind(item);
    }

    public void setOnItemClickListener(OnItemClickListener<ItemType> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected abstract void onBind(ItemType item);

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, so listeners may receive -1.
            onItemClickListener.onItemClick(item, getAdapterPosition());
        }
    }
}
