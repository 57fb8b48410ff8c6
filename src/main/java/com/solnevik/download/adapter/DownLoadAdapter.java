/*
 * Binds cached Course records to rows of the cache page: the cover is loaded from imagePath, along
 * with the course name, the completed/total courseware count and a status label. The data can be
 * replaced through updateDates. Rows keep a ViewHolder in their tag.
 */
package com.solnevik.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.R;
import com.solnevik.download.entity.Course;

import java.util.ArrayList;
import java.util.List;

import galleren.com.utils.ImageLoadUtil;

/**
 * 缓存页的课程列表：封面、课程名、已完成/总课件数和课程的下载状态。
 */
public class DownLoadAdapter extends BaseAdapter {

	private final Context mContext;
	private final ImageLoadUtil imageLoadUtil;
	/**
	 * Never null: both the constructor and updateDates put an empty list in place of null.
	 */
	private List<Course> mDatas;

	public DownLoadAdapter(Context context, List<Course> courses) {
		mContext = context;
		imageLoadUtil = new ImageLoadUtil(context);
		mDatas = courses != null ? courses : new ArrayList<Course>();
	}

	/** 换成新的课程列表并刷新 */
	public void updateDates(List<Course> courses) {
		mDatas = courses != null ? courses : new ArrayList<Course>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the item layout keeps its own layout
			// parameters.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_course_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = mDatas.get(position);
		holder.name.setText(course.getCourseName());
		// Example: 3 of 10 coursewares done gives "已下载3/10".
		holder.count.setText("已下载" + course.getCompleteCount() + "/" + course.getTotalCount());
		holder.status.setText(statusText(course.getStatus()));
		imageLoadUtil.LoadImg(holder.image, course.getImagePath());
		return convertView;
	}

	/**
	 * Maps the course status to its label for 4 through 7; any other value shows an empty label.
	 */
	private static String statusText(int status) {
		switch (status) {
		case 4:
			return "下载中";
		case 5:
			return "已暂停";
		case 6:
			return "等待中";
		case 7:
			return "已完成";
		default:
			return "";
		}
	}

	/**
	 * Looks up the four child views once, when a row is first inflated.
	 */
	private static class ViewHolder {
		private final ImageView image;
		private final TextView name;
		private final TextView count;
		private final TextView status;

		ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.course_image);
			name = (TextView) view.findViewById(R.id.course_name);
			count = (TextView) view.findViewById(R.id.course_count);
			status = (TextView) view.findViewById(R.id.course_status);
		}
	}
}
