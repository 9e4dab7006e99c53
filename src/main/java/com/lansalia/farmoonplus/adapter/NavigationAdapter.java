/*
 * Fills the side drawer from a list of Information items and maps each tap to an action by row
 * position. Every tap first closes the drawer at Gravity.END on the hosting MainActivity, so the
 * context must be one. Position 0 opens the profile when logged in and otherwise the login dialog.
 * Positions 1 to 3 call MainActivity's shop, rating and resource actions, position 4 opens
 * support, and position 5 opens the language dialog. Positions 6 and 7 show the two code dialogs.
 * The language dialog stores the chosen locale through SpManager and then restarts the activity so
 * the new language takes effect.
 */
package com.lansalia.farmoonplus.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.dialogs.AddVairalitycodeDialog;
import com.lansalia.farmoonplus.dialogs.VairalityDialog;
import com.lansalia.farmoonplus.fragment.ProfileCompletionFragment;
import com.lansalia.farmoonplus.fragment.ProfileFragment;
import com.lansalia.farmoonplus.model.Information;
import com.lansalia.farmoonplus.support.SupportFragment;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Utility;

import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<Information> data;
    private Activity context;
    private ProfileCompletionFragment profileCompletionFragment;
    private ProfileFragment profileFragment;
    private SupportFragment supportFragment;
    private Dialog changeLanguageDialog = null;
    /**
     * The three fragments are built once here and reused on every tap; the null checks always pass
     * because the fields start null.
     */
    public NavigationAdapter(Activity context, List<Information> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;

        if(profileFragment==null){
            profileFragment=new ProfileFragment();
        }
        if(profileCompletionFragment==null){
            profileCompletionFragment=new ProfileCompletionFragment();
        }
        if(supportFragment==null){
            supportFragment=new SupportFragment();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // getItemViewType is not overridden, so the default 0 applies and every row is bound.
        if (holder.getItemViewType() == 0) {
            Information current = data.get(position);
            holder.title.setText(current.title);
            holder.icon.setImageResource(current.iconId);
        }
    }

    /**
     * Builds a new dialog on each call. It cannot be cancelled, so it closes only after one of the
     * two language buttons is pressed.
     */
    private void openDialog() {
        changeLanguageDialog = new Dialog(context);
        changeLanguageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeLanguageDialog.setContentView(R.layout.alertdialog_change_language);
        changeLanguageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        changeLanguageDialog.setCancelable(false);

        Button btn_english = changeLanguageDialog.findViewById(R.id.btn_english);
        btn_english.setOnClickListener(view -> {
            // The locale is saved before the restart, so the relaunched activity reads "en". The
            // activity's own intent is taken before finish() and started again to rebuild the
            // screen in the new language.
            SpManager.setLocale(context, "en");
            Intent refresh = context.getIntent();
            context.finish();
            context.startActivity(refresh);
            changeLanguageDialog.dismiss();
        });

        Button btn_persian = changeLanguageDialog.findViewById(R.id.btn_persian);
        btn_persian.setOnClickListener(view -> {
            // Same restart sequence as the English button, with "fa" stored instead.
            SpManager.setLocale(context, "fa");
            Intent refresh = context.getIntent();
            context.finish();
            context.startActivity(refresh);
            changeLanguageDialog.dismiss();
        });
        changeLanguageDialog.show();

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_title);
            icon = itemView.findViewById(R.id.listIcon);

            // The action follows the row's current position; reordering data changes what each
            // entry opens.
            itemView.setOnClickListener((v) -> {

                ((MainActivity)context).drawerLayout.closeDrawer(Gravity.END);
                int position = getLayoutPosition();
                switch (position) {
                    case 0:
                        // Without a login, the profile is never opened; the user gets the login
                        // dialog instead.
                        if (SpManager.isLogin(context)) {
                                Utility.transactFragment(profileFragment,context);
                                App.getInstance().sendEvent("پروفایل", "کلیک پروفایل صفحه اصلی", "کلیک پروفایل صفحه اصلی");
                        } else {
                            ((MainActivity)context).showLoginDialog();
                        }
                        break;
                    case 1:
                        ((MainActivity)context).openShopFragment();
                        break;

                    case 2:
                        ((MainActivity)context).showRatingDialog();
                        break;

                    case 3:
                        ((MainActivity)context).showResourceDialog();
                        break;

                    case 4:
                        Utility.transactFragment(supportFragment,context);
                        break;
                    case 5:
                        openDialog();
                        break;

                    case 6:
                        // A new dialog fragment is created per tap and shown on MainActivity's
                        // fragment manager under its tag.
                        AddVairalitycodeDialog addVairalitycodeDialog = new AddVairalitycodeDialog();
                        addVairalitycodeDialog.show(((MainActivity)context).getSupportFragmentManager(), "vairalityCodeDialog");
                        break;

                    case 7:
                        VairalityDialog vairalityDialog = new VairalityDialog();
                        vairalityDialog.show(((MainActivity)context).getSupportFragmentManager(), "fragment");
                        break;

                }
            });
        }
    }
}
