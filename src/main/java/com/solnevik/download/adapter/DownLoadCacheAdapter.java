/*
 * Adapter for choosing which coursewares to cache. The constructor queries the local database once
 * per courseware by scwID and records which ones are already cached. From then on, isCached uses
 * only that snapshot. Cached items cannot be selected: they are skipped by appendSelect and
 * selectAll and drawn without a select mark. A selection list kept in click order holds what the
 * caller reads back through getSelectedDatas.
 */
package com.solnevik.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.R;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.CourseWare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择要缓存的课件。已经在本地缓存库里的课件（按课件 id）显示“已缓存”，不能再选。
 */
public class DownLoadCacheAdapter extends BaseAdapter {

	private static final String MSG_CACHED = "已加入缓存或已下载";

	private final Context mContext;
	private final List<CourseWare> mDatas;
	/**
	 * The selected coursewares in the order they were added; contains and remove compare entries
	 * with CourseWare.equals.
	 */
	private final List<CourseWare> mSelectedDatas = new ArrayList<CourseWare>();
	/**
	 * Filled only in the constructor, so a courseware saved to the database later is still
	 * selectable until a new adapter is built.
	 */
	private final Set<String> cachedIds = new HashSet<String>();

	public DownLoadCacheAdapter(Context context, List<CourseWare> courseWares) {
		mContext = context;
		mDatas = courseWares != null ? courseWares : new ArrayList<CourseWare>();
		// One database lookup per courseware, made on the thread that creates the adapter.
		DBHelperDao dao = new DBHelperDaoImp(context);
		for (CourseWare cw : mDatas) {
			if (dao.getCourseWareByScwId(cw.getScwID()) != null) {
				cachedIds.add(cw.getScwID());
			}
		}
	}

	private boolean isCached(CourseWare item) {
		return cachedIds.contains(item.getScwID());
	}

	/** 切换一个课件的选中状态；已缓存的课件不能选 */
	public void appendSelect(CourseWare item) {
		// A cached item shows a toast and leaves the selection unchanged.
		if (isCached(item)) {
			Toast.makeText(mContext, MSG_CACHED, Toast.LENGTH_SHORT).show();
			return;
		}
		// Tapping toggles: a second tap on the same item removes it again.
		if (mSelectedDatas.contains(item)) {
			mSelectedDatas.remove(item);
		} else {
			mSelectedDatas.add(item);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedDatas.size();
	}

	/** 没有可选的课件（全部已缓存）时为 true */
	public boolean isAllCached() {
		// An empty list has nothing selectable left, so the result is true.
		for (CourseWare cw : mDatas) {
			if (!isCached(cw)) {
				return false;
			}
		}
		return true;
	}

	/** 选中全部未缓存的课件 */
	public void selectAll() {
		// Cleared first so that repeated calls cannot add entries twice.
		mSelectedDatas.clear();
		for (CourseWare cw : mDatas) {
			if (!isCached(cw)) {
				mSelectedDatas.add(cw);
			}
		}
		notifyDataSetChanged();
	}

	public void unSelectAll() {
		mSelectedDatas.clear();
		notifyDataSetChanged();
	}

	public List<CourseWare> getSelectedDatas() {
		// The live list is returned, not a copy, so callers that change it change the adapter's
		// selection.
		return mSelectedDatas;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_cache_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseWare item = mDatas.get(position);
		String chapter = item.getChapterName();
		// A chapter heading appears only on the first row of a run of equal chapter names.
		// Example: chapters A, A, B show headings on rows 0 and 2. A null chapter never shows a
		// heading.
		boolean firstOfChapter = position == 0
				|| !equal(chapter, mDatas.get(position - 1).getChapterName());
		holder.chapter.setVisibility(firstOfChapter && chapter != null ? View.VISIBLE : View.GONE);
		holder.chapter.setText(chapter);
		holder.title.setText(item.getTitle());
		// The size text is formatted by DownLoadItemAdappter.ByteConversionGBMBKB.
		holder.size.setText(DownLoadItemAdappter.ByteConversionGBMBKB(item.getTotalSize()));
		boolean cached = isCached(item);
		holder.state.setVisibility(cached ? View.VISIBLE : View.GONE);
		// INVISIBLE keeps the select mark's space, so cached and uncached rows line up.
		holder.select.setVisibility(cached ? View.INVISIBLE : View.VISIBLE);
		holder.select.setSelected(mSelectedDatas.contains(item));
		return convertView;
	}

	/**
	 * Null-safe string comparison: two nulls count as equal.
	 */
	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static class ViewHolder {
		private final TextView chapter;
		private final ImageView select;
		private final TextView title;
		private final TextView size;
		private final TextView state;

		ViewHolder(View view) {
			chapter = (TextView) view.findViewById(R.id.cache_chapter);
			select = (ImageView) view.findViewById(R.id.cache_select);
			title = (TextView) view.findViewById(R.id.cache_title);
			size = (TextView) view.findViewById(R.id.cache_size);
			state = (TextView) view.findViewById(R.id.cache_state);
		}
	}
}
