/*
 * Gives one row per CommentsModel, showing the name and the comment. The adapter keeps the
 * caller's list object itself, so later changes to that list reach the rows only when the adapter
 * is notified. Each holder finds its two text views once, and binding only resets their text.
 */
package com.lansalia.farmoonplus.shop_pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.shop_pro.model.CommentsModel;

import java.util.ArrayList;

/**
 * Users' comments on the shop screen: name and text.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

    private ArrayList<CommentsModel> commentsModels;
    private Context context;

    public CommentsAdapter(ArrayList<CommentsModel> commentsModels, Context context) {
        this.commentsModels = commentsModels;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. Passing parent still
        // lets the row's layout params be resolved.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.shop_pro_comments_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt_name.setText(commentsModels.get(position).getName());
        holder.txt_comment.setText(commentsModels.get(position).getComment());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called on it.
        return commentsModels == null ? 0 : commentsModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_name;
        private TextView txt_comment;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_comment = itemView.findViewById(R.id.txt_comment);
        }
    }
}
