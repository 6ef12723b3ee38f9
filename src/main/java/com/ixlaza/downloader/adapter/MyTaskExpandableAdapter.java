/*
 * Presents user tasks as an expandable list: each UserTaskTypeBean is a group, and its
 * UserTaskBean list gives the children. Each group gets an icon chosen by comparing its task type
 * with English type strings from resources. Children of the description type show only their
 * description; other children show name, points and progress. As the header adapter of
 * PinnedHeaderExpandableListView, it reports a header state from the scroll position, fills the
 * floating header with the same group binding, and stores a click status for each group.
 */
package com.ixlaza.downloader.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.po.UserTaskBean;
import com.ixlaza.downloader.po.UserTaskTypeBean;
import com.ixlaza.downloader.view.PinnedHeaderExpandableListView;

import java.util.List;

public class MyTaskExpandableAdapter extends BaseExpandableListAdapter implements
        PinnedHeaderExpandableListView.HeaderAdapter {
    private List<UserTaskTypeBean> listData;
    private LayoutInflater inflater;
    private Context context;
    private PinnedHeaderExpandableListView listView;
    /**
     * Click status for each group position; a position that was never set reads as 0.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();

    public MyTaskExpandableAdapter(List<UserTaskTypeBean> listData, Context context,
                                   PinnedHeaderExpandableListView listView) {
        super();
        this.listData = listData;
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listData.get(groupPosition).getTaskBeans().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are always 0 and hasStableIds returns false, so the list does not use ids to track
        // items.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mytask_child_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        UserTaskTypeBean typeBean = listData.get(groupPosition);
        UserTaskBean taskBean = typeBean.getTaskBeans().get(childPosition);
        setChildData(taskBean, holder,typeBean);
        return convertView;
    }

    private void setChildData(UserTaskBean taskBean, ChildViewHolder holder, UserTaskTypeBean typeBean) {
        // The description type is matched exactly against a string resource. Its rows hide the
        // background view, the points and the status.
        if (context.getString(R.string.description_english).equals(typeBean.getTaskType())) {
            holder.view_bg.setVisibility(View.GONE);
        } else {
            holder.view_bg.setVisibility(View.VISIBLE);
        }
        if (typeBean.getTaskType().equals(context.getString(R.string.description_english))) {
            holder.childName.setText(taskBean.getDescription());
            holder.childPoints.setVisibility(View.GONE);
            holder.childStatus.setVisibility(View.GONE);
        } else {
            holder.childPoints.setVisibility(View.VISIBLE);
            holder.childStatus.setVisibility(View.VISIBLE);
            holder.childName.setText(taskBean.getName());
            holder.childPoints.setText("( + " + taskBean.getPoints() + "经验值  )");
            // A task shows as completed only when cur_num equals limit exactly; otherwise progress
            // shows as cur_num/limit, for example 2/5.
            if (taskBean.getCur_num() == taskBean.getLimit()) {
                holder.childStatus.setText(context.getString(R.string.task_completed));
            } else {
                holder.childStatus
                        .setText(taskBean.getCur_num() + "/" + taskBean.getLimit());
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups this returns the list size, 0, so no group lookup is made on an empty
        // list.
        if (listData.size() > 0) {
            UserTaskTypeBean typeBean = listData.get(groupPosition);
            return typeBean.getTaskBeans().size();
        } else {
            return listData.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.mytask_group_head_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        UserTaskTypeBean typeBean = listData.get(groupPosition);
        setGroupData(typeBean, holder);
        return convertView;
    }

    /**
     * 设置组数据
     */
    private void setGroupData(UserTaskTypeBean typeBean, GroupViewHolder holder) {
        // Daily and fresh types get their own icons; any other type, including an unknown one,
        // falls back to the description icon.
        if (context.getString(R.string.daily_tasks_english).equals(typeBean.getTaskType())) {
            holder.groupIcon.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.daily_task));
        } else if (context.getString(R.string.fresh_tasks_english).equals(typeBean.getTaskType())) {
            holder.groupIcon.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.fresh_task));
        } else {
            holder.groupIcon.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.description_task));
        }
        holder.groupName.setText(typeBean.getTaskName());
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** 头部position的状态 visiable */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Header state: 2 when the row at the top is the group's last child (child 3 of a group
        // with 4 children), 0 when the position is the group itself (-1) and the group is
        // collapsed, and 1 in every other case.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {// 最后一個child,此时头部应该悬空
            return 2;
        } else if (childPosition == -1
                && !listView.isGroupExpanded(groupPosition)) {// 当前的group合起来，头部应该贴顶
            return 0;
        } else {// 滚动時
            return 1;
        }
    }

    /**
     * 由传递进来的group,词group对应的显示的内容设置好。注意，group是您自己切换的。
     */
    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        // The floating header may have no holder in its tag. A holder is then built on the spot
        // but not stored in the tag, so its views are looked up again on the next call.
        GroupViewHolder holder = (GroupViewHolder) header.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(header);
        }
        UserTaskTypeBean typeBean = listData.get(groupPosition);
        setGroupData(typeBean, holder);
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    private class GroupViewHolder {
        private ImageView groupIcon;
        private TextView groupName;

        public GroupViewHolder(View view) {
            groupIcon = (ImageView) view.findViewById(R.id.groupIcon);
            groupName = (TextView) view.findViewById(R.id.groupName);
        }
    }

    private class ChildViewHolder {
        private TextView childName;
        private TextView childPoints;
        private TextView childStatus;
        private View view_bg;
        public ChildViewHolder(View view) {
            view_bg = view.findViewById(R.id.view_bg);
            childName = (TextView) view.findViewById(R.id.childName);
            childPoints = (TextView) view.findViewById(R.id.childPoints);
            childStatus = (TextView) view.findViewById(R.id.childStatus);
        }
    }
}
