/*
 * Shows a list of Information items (title and icon) and turns a tap into an action chosen by the
 * row's position rather than by the item itself. Positions 0 to 4 open, in order: the speedometer,
 * the premium driving-test quiz, the parking flow through parentFragment, the premium
 * Hamrahmechanic screen and the premium Govahiname screen. Each of these also sends an analytics
 * event through App. The fragment instances are built once in the constructor and reused on every
 * tap. Every tap first calls hideImageForum on the context, so the context must be a MainActivity.
 */
package com.lansalia.farmoonplus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestTakeQuizFragment;
import com.lansalia.farmoonplus.fragment.GovahinameFragment;
import com.lansalia.farmoonplus.fragment.HamrahmechanicFragment;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;
import com.lansalia.farmoonplus.fragment.SpeedometerFragment;
import com.lansalia.farmoonplus.model.Information;
import com.lansalia.farmoonplus.util.Utility;

import java.util.ArrayList;

public class KhalafiRecyclerAdapter extends RecyclerView.Adapter<KhalafiRecyclerAdapter.ViewHolder> {
    private ArrayList<Information> data;
    private Activity context;
    private GovahinameFragment govahinameFragment;
    private HamrahmechanicFragment hamrahmechanicFragment;
    private DrivingTestTakeQuizFragment drivingTestTakeQuizFragment;
    private SpeedometerFragment speedometerFragment;
    /**
     * The fragment hosting this list; it owns the permission check and the parking action used by
     * position 2.
     */
    private KhalafiFragment parentFragment;
    public KhalafiRecyclerAdapter(ArrayList<Information> data, Activity context,KhalafiFragment parentFragment) {
        this.data = data;
        this.context = context;
        this.parentFragment=parentFragment;
        initFragments();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.khalafi_recycler_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only title and icon are shown; the click action does not depend on the item.
        Information current = data.get(position);
        holder.title.setText(current.title);
        holder.icon.setImageResource(current.iconId);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;

        public ViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_main_name);
            icon = itemView.findViewById(R.id.img_main_row);
            // Registered once per holder. The position is read at click time through
            // getLayoutPosition, so a recycled holder maps to the row it currently shows.
            // Positions above 4 fall through the switch and only hide the forum image.
            itemView.setOnClickListener((v) -> {
                ((MainActivity)context).hideImageForum();
                int index = getLayoutPosition();
                switch (index) {
                    case 0:
                        Utility.transactFragment(speedometerFragment, context);
                        App.getInstance().sendEvent("صفحه اصلی", "سرعت سنج", "سرعت سنج");
                        break;

                    case 1:
                        Utility.openPremiumFragments(drivingTestTakeQuizFragment,context);
                        App.getInstance().sendEvent("صفحه اصلی", "آیین نامه", "آیین نامه");
                        break;
                    // Without permission it only requests it; parkCar is not called on this path
                    // after the request.
                    case 2:
                        if (parentFragment.isPermission())
                            parentFragment.parkCar();
                        else
                            parentFragment.runPermission();

                        App.getInstance().sendEvent("صفحه اصلی", "جا پارک", "جا پارک");
                        break;
                    case 3:

                        Utility.openPremiumFragments(hamrahmechanicFragment,context);
                        App.getInstance().sendEvent("صفحه اصلی", "قیمت خودرو", "قیمت خودرو");
                        break;
                    case 4:

                        Utility.openPremiumFragments(govahinameFragment,context);
                        App.getInstance().sendEvent("صفحه اصلی", "نمره منفی", "نمره منفی");
                        break;
                }
            });


        }
    }
    /**
     * Runs only from the constructor, so each adapter gets its own four instances. Position 2
     * needs none, because it acts through parentFragment.
     */
    private void initFragments() {
        if (speedometerFragment == null) {
            speedometerFragment = new SpeedometerFragment();
        }
        if (drivingTestTakeQuizFragment == null) {
            drivingTestTakeQuizFragment = new DrivingTestTakeQuizFragment();
        }
        if (hamrahmechanicFragment == null) {
            hamrahmechanicFragment = new HamrahmechanicFragment();
        }
        if (govahinameFragment == null) {
            govahinameFragment = new GovahinameFragment();
        }


    }
    @Override
    public int getItemCount() {
        return data.size();
    }
}
