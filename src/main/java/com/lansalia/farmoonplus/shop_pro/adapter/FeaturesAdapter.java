/*
 * Shows each feature as a row cell whose width is forced to the pixel value given to the
 * constructor. Binding sets the title and loads the picture with Glide. The picture's address is
 * the storage base URL string followed by the feature's pic path.
 */
package com.lansalia.farmoonplus.shop_pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.shop_pro.model.FeaturesModel;

import java.util.ArrayList;

/**
 * The premium features in a horizontal row; each cell is the given width wide.
 */
public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.MyViewHolder> {

    private ArrayList<FeaturesModel> featuresModels;
    private int width;
    private Context context;

    public FeaturesAdapter(ArrayList<FeaturesModel> featuresModels, int width, Context context) {
        this.featuresModels = featuresModels;
        this.width = width;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_pro_features_row, parent, false);
        // Overrides the width from the row's layout file before the holder is returned, so layout
        // uses it. For example, 40% of a 1080 px screen is 432 px.
        itemView.getLayoutParams().width = width;
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt_feature.setText(featuresModels.get(position).getTitle());
        // The base and the pic path are joined as plain text, so pic must continue exactly where
        // the base string ends. Glide replaces any earlier load on a recycled image view.
        Glide.with(context)
                .load(context.getResources().getString(R.string.ws_base_url_storage) + featuresModels.get(position).getPic())
                .into(holder.img_feature);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells instead of failing.
        return featuresModels == null ? 0 : featuresModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_feature;
        private TextView txt_feature;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_feature = itemView.findViewById(R.id.img_feature);
            txt_feature = itemView.findViewById(R.id.txt_feature);
        }
    }
}
