/*
 * Makes each SupportModel one group showing its question, with exactly one child showing its
 * answer. Group and child ids are plain positions, declared unstable. Group and child views reuse
 * convertView and inflate only when it is null.
 */
package com.lansalia.farmoonplus.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.support.entity.SupportModel;

import java.util.List;

/**
 * FAQ list: each question is a group whose one child is its answer.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<SupportModel> supportModels;

    public ExpandableListViewAdapter(Context context, List<SupportModel> supportModels) {
        this.context = context;
        this.supportModels = supportModels;
    }

    @Override
    public int getGroupCount() {
        // The list must not be null, and the group count is its size.
        return supportModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, so 3 questions give 3 groups with 3 answers.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return supportModels.get(groupPosition).question;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return supportModels.get(groupPosition).answer;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when the list changes; hasStableIds returns false to
        // match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused view still has its text reset below, so a recycled row never shows another
        // question.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.support_group_row, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_question)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // As with groups, the answer text is reset on every call, whether the view is new or
        // reused.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.support_child_row, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_answer)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows cannot be selected, but tapping a group still expands or collapses it.
        return false;
    }
}
