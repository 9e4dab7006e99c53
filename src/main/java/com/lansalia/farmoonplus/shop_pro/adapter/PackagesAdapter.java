/*
 * Shows purchasable packages as rows in a RecyclerView: each row loads two images from the storage
 * base URL, shows the title, and puts the price on a button tinted with the package's hex colour.
 * Tapping the button works only for a logged-in user: it sends a "purchase" event, starts one of
 * two MainActivity purchase launchers chosen by SKU, saves the plan title and sends a
 * FireBaseUtility event. Otherwise it asks MainActivity to show its login dialog. The click path
 * casts the context to MainActivity, so the adapter must be built with that activity.
 */
package com.lansalia.farmoonplus.shop_pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.shop_pro.model.PackageModel;
import com.lansalia.farmoonplus.util.FireBaseUtility;
import com.lansalia.farmoonplus.util.SpManager;

import java.util.ArrayList;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.MyViewHolder> {

    /**
     * Kept by reference and may be null; getItemCount reports 0 for null, so nothing is bound.
     */
    private ArrayList<PackageModel> packageModels;
    /**
     * Used for Glide, SpManager and the MainActivity casts in the click listener, so it must be a
     * MainActivity.
     */
    private Context context;

    public PackagesAdapter(ArrayList<PackageModel> packageModels, Context context) {
        this.packageModels = packageModels;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shop_pro_packages_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // The click listener below reads packageModels.get(position) at click time, using the
        // position bound here.
        setImage(holder.imageRoban, packageModels.get(position).getRoban());
        setImage(holder.img_price, packageModels.get(position).getPricePic());
        holder.txt_title.setText(packageModels.get(position).getTitle());
        holder.btn_package.setText(packageModels.get(position).getPrice());
        try {
            // The stored colour has no '#', so "FF5722" becomes "#FF5722". A bad colour string or
            // a non-GradientDrawable background throws, is caught, and leaves the button in its
            // current colour, which on a recycled row is the last colour set there.
            setButtonColor(holder.btn_package,Color.parseColor("#" + packageModels.get(position).getColorButton()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.btn_package.setOnClickListener(view -> {

            if (SpManager.isLogin(context)) {
                // The SKU is passed as both of the event's last two arguments.
                App.getInstance().sendEvent("purchase", packageModels.get(position).getSku(), packageModels.get(position).getSku());
                // Only the exact SKU "onetime_farmoon" takes the one-time launcher; every other
                // SKU takes the subscription launcher.
                if(packageModels.get(position).getSku().equals("onetime_farmoon")){
                    ((MainActivity) context).launchAsanPardakht(packageModels.get(position).getSku());
                }else{
                    ((MainActivity) context).launchAsanPardakhtSub(packageModels.get(position).getSku());
                }
                // The plan title is stored at click time, right after the launcher call returns,
                // not on any payment result.
                SpManager.setPlan(context, packageModels.get(position).getTitle());
                FireBaseUtility.sendEvent(packageModels.get(position).getTitle());
            } else {
                ((MainActivity) context).showLoginDialog();
            }
        });

    }

    /**
     * The path is appended to the ws_base_url_storage string, so it must be relative to that base.
     * DiskCacheStrategy.RESOURCE caches the decoded, fitted image rather than the downloaded
     * bytes.
     */
    private void setImage(ImageView view, String path){
        Glide.with(context)
                .load(context.getResources().getString(R.string.ws_base_url_storage) + path)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fitCenter()
                .into(view);
    }
    /**
     * Assumes the background's current state is a GradientDrawable. Any other drawable type throws
     * ClassCastException. The background is mutated first: the rows' buttons share the drawable's
     * state, so each would otherwise show the colour of the last package bound.
     */
    private void setButtonColor(Button view, int color){
        ((GradientDrawable)view.getBackground().mutate().getCurrent()).setColor(color);

    }
    @Override
    public int getItemCount() {
        // Both null and empty lists give 0 rows.
        if (packageModels != null && packageModels.size() != 0)
            return packageModels.size();
        else
            return 0;
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageRoban;
        private ImageView img_price;
        private TextView txt_title;
        private Button btn_package;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageRoban = itemView.findViewById(R.id.imageRoban);
            img_price = itemView.findViewById(R.id.img_price);
            txt_title = itemView.findViewById(R.id.txt_title);
            btn_package = itemView.findViewById(R.id.btn_package);
        }

    }
}
