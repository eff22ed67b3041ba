/*
 * Binds AdapterDataModel entries into tiles inflated from item_discovery_grid. Each tile shows the
 * icon loaded with Glide and the description text. Tapping a tile sends its action through
 * UriCreator to Router. The fragment supplies the list and sets the column count.
 */
package com.jalsatro.jalsatro_android.modules.discover;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class DiscoverGridAdapter extends RecyclerView.Adapter<DiscoverGridAdapter.DiscoverGridViewHolder> {

    private List<AdapterDataModel> mDatas;

    public DiscoverGridAdapter(final List<AdapterDataModel> datas) {
        // The list is stored as passed and never copied, so later changes to it by the caller show
        // through getItemCount and binding.
        mDatas = datas;
    }

    @Override
    public DiscoverGridViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        return new DiscoverGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final DiscoverGridViewHolder holder, final int position) {
        final AdapterDataModel dataModel = mDatas.get(position);

        // The image URL goes through BxUtils.resolveImgUri first, and the loaded image is cached
        // on disk.
        Glide.with(holder.itemView.getContext())
             .load(BxUtils.resolveImgUri(dataModel.iconUrl))
             .diskCacheStrategy(DiskCacheStrategy.ALL)
             .into(holder.icon);

        holder.text.setText(dataModel.desc);

        // The listener is replaced on every bind, so a recycled tile opens the action of the entry
        // it now shows.
        holder.itemView.setOnClickListener(view->Router.handle(holder.itemView.getContext(),UriCreator.fromAction(dataModel.action)));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the icon and text views, looked up once per inflated tile rather than on every bind.
     */
    public static class DiscoverGridViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView  text;

        public DiscoverGridViewHolder(final View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }

}
