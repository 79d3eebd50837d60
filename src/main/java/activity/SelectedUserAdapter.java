/*
 * RecyclerView adapter over a list of selected users, showing each one's circular photo (default
 * single-person drawable) and name. Rows are added and removed through the adapter's own methods,
 * which send the matching change notifications. Row taps go to an optional OnUserClickListener
 * along with the row's current position.
 */
package activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.CircleImageView;
import helper.ImageHelper;

import java.util.ArrayList;

import network.model.HubTalkUser;

public class SelectedUserAdapter extends RecyclerView.Adapter{

    /**
     * Created in the constructor. getItemList hands out this same list, so changes made through it
     * skip the notify calls.
     */
    private ArrayList<HubTalkUser> itemList;

    public Object getItem(int position) {
        return itemList.get(position);
    }

    public interface OnUserClickListener{
        void onClick(HubTalkUser user, int position);
    }

    OnUserClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_selected_user_list, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HubTalkUser item = itemList.get(position);

        // A null entry leaves the recycled row showing whatever it was last bound to.
        if(item == null) return;
        ItemViewHolder viewHolder = (ItemViewHolder)holder;
        ImageHelper.displayCircle(MyApplication.getContext(), item.getImagePath(), R.drawable.single_people, viewHolder.imageview_user);
        viewHolder.textview_name.setText(item.getUserName());
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textview_name;
        CircleImageView imageview_user;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textview_name = itemView.findViewById(R.id.name);
            imageview_user = itemView.findViewById(R.id.photo);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a change is still pending, so taps
            // on a row being removed are ignored.
            int position = getAdapterPosition();
            if(position < 0) return;
            if(clickListener != null) clickListener.onClick(itemList.get(position), position);

        }
    }

    public SelectedUserAdapter(){
        itemList = new ArrayList<>();
    }

    public void addItem(HubTalkUser item){
        itemList.add(item);
        // The notified index is the new size minus one, the appended item's slot: with 3 items the
        // add makes 4 and notifies index 3.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeItem(int position){
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the first element equal to the item; the index is unknown here, so the whole list is
     * refreshed, even when nothing matched.
     */
    public void removeItem(HubTalkUser item){
        itemList.remove(item);
        notifyDataSetChanged();
    }

    public ArrayList<HubTalkUser> getItemList(){
        return itemList;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setClickListener(OnUserClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
