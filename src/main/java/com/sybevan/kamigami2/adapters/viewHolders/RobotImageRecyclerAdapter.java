package com.sybevan.kamigami2.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.adapters.viewHolders.models.SelectedImageResource;

import java.util.List;

/**
 * The selectable robot avatars. The selected flag is shown as the image view's selected state; a
 * tap hands the item to the listener, which changes the flags and refreshes the list.
 */
public class RobotImageRecyclerAdapter extends RecyclerView.Adapter<RobotImageRecyclerAdapter.RobotImageViewHolder> {

    /**
     * The caller's list is kept as given. Changes to it show only after a notify call on this
     * adapter.
     */
    private final List<SelectedImageResource> imageResources;
    private final RobotClickListener robotClickListener;

    public RobotImageRecyclerAdapter(List<SelectedImageResource> imageResources, RobotClickListener robotClickListener) {
        this.imageResources = imageResources;
        this.robotClickListener = robotClickListener;
    }

    @Override
    public RobotImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_robot_image, parent, false);
        return new RobotImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RobotImageViewHolder holder, int position) {
        // This is final so the click listener captures the item from this bind.
        final SelectedImageResource selectedImageResource = imageResources.get(position);

        holder.robotImage.setImageResource(selectedImageResource.getImageResource());
        holder.robotImage.setSelected(selectedImageResource.isSelected());
        // A new listener is set on every bind and replaces the one a recycled holder had.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter neither changes the selected flags nor refreshes itself. The
                // listener must do both, or the view keeps its old selected state.
                robotClickListener.robotSelected(selectedImageResource);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageResources.size();
    }

    /**
     * The adapter's own list, not a copy, so changes to its items show on the next refresh.
     */
    public List<SelectedImageResource> getImageResources() {
        return imageResources;
    }

    public interface RobotClickListener {
        void robotSelected(SelectedImageResource selectedImageResource);
    }

    static class RobotImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView robotImage;

        RobotImageViewHolder(View itemView) {
            super(itemView);
            robotImage = (ImageView) itemView.findViewById(R.id.robot_image);
        }
    }
}
