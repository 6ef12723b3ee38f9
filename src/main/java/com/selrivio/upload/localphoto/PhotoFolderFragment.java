/*
 * Lists the device's image folders. When the activity is created, a background thread reads the
 * media store, caches thumbnail paths in ThumbnailsUtil, groups images by bucket and posts the
 * result to the main thread. showFolders copies that result into the folders list that
 * FolderAdapter and the click handler read, then swaps the loading text for the list or an empty
 * message. A tap passes the tapped folder's PhotoInfo list to the listener, which is taken from
 * the host activity.
 */
package com.selrivio.upload.localphoto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.fragment.BaseFragment;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.upload.localphoto.util.ThumbnailsUtil;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：从媒体库读出所有图片，按所在文件夹分组（最新修改的在前），每行显示文件夹的第一张图、名称和张数。
 * 点击一个文件夹，把它的图片列表交给页面（OnPageLodingClickListener）。
 */
public class PhotoFolderFragment extends BaseFragment {

	/** 选中一个相册 */
	public interface OnPageLodingClickListener {
		/**
		 * Receives the folder's own photo list, not a copy.
		 */
		void onPageLodingClickListener(List<PhotoInfo> list);
	}

	/**
	 * Assigned from the activity in onAttach; if the host does not implement the interface, that
	 * cast throws.
	 */
	private OnPageLodingClickListener onPageLodingClickListener;
	/**
	 * Only showFolders writes this list, on the main thread; the loader thread builds a separate
	 * list and never touches this one.
	 */
	private final List<Folder> folders = new ArrayList<Folder>();
	private FolderAdapter adapter;
	private TextView emptyView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assigned only while still null, so attaching again keeps the first listener.
		if (onPageLodingClickListener == null) {
			onPageLodingClickListener = (OnPageLodingClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0xFFFFFFFF);
		ListView listView = new ListView(context);
		adapter = new FolderAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check ignores a position past the end of the current list.
				if (onPageLodingClickListener != null && position < folders.size()) {
					onPageLodingClickListener.onPageLodingClickListener(folders.get(position).photos);
				}
			}
		});
		root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the list, so it draws on top of it; it shows the loading text until
		// showFolders hides it or changes its text.
		emptyView = new TextView(context);
		emptyView.setText("正在读取相册...");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(0xFF999999);
		root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The resolver is fetched here while the fragment is attached, so the thread does not need
		// getActivity later, when it may already be detached.
		final ContentResolver resolver = getActivity().getContentResolver();
		// Bound to the main looper, so showFolders runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Folder> result = loadFolders(resolver);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showFolders(result);
					}
				});
			}
		}).start();
	}

	private void showFolders(List<Folder> result) {
		// The load can finish after the fragment is detached, or before any view exists; in both
		// cases the result is dropped.
		if (!isAdded() || adapter == null) {
			return;
		}
		// Replaces the contents instead of appending, so a repeated load does not duplicate
		// folders.
		folders.clear();
		folders.addAll(result);
		adapter.notifyDataSetChanged();
		if (folders.isEmpty()) {
			emptyView.setText("没有找到图片");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/** 读媒体库：缩略图路径存进 ThumbnailsUtil，图片按文件夹分组 */
	private static List<Folder> loadFolders(ContentResolver resolver) {
		Cursor thumbs = null;
		try {
			thumbs = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
					null, null, null);
			if (thumbs != null) {
				while (thumbs.moveToNext()) {
					String data = thumbs.getString(1);
					if (data != null) {
						ThumbnailsUtil.put(thumbs.getInt(0), "file://" + data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (thumbs != null) {
				thumbs.close();
			}
		}

		// LinkedHashMap keeps folders in first-seen order. Because rows come sorted by
		// DATE_MODIFIED descending, the folder with the newest image is listed first, and each
		// folder's photos are ordered newest first.
		Map<String, Folder> map = new LinkedHashMap<String, Folder>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					// Rows without a file path are skipped and never counted.
					if (path == null) {
						continue;
					}
					String name = cursor.getString(2);
					if (name == null) {
						// Images with no bucket name are grouped under a shared fallback label.
						name = "其他";
					}
					String key = cursor.getString(3);
					// Grouping by bucket id keeps two folders with the same display name apart. A
					// row without an id is keyed by its name instead, so two such rows named
					// "Camera" share one folder.
					if (key == null) {
						key = name;
					}
					Folder folder = map.get(key);
					if (folder == null) {
						// A folder keeps the name from its first row.
						folder = new Folder(name);
						map.put(key, folder);
					}
					PhotoInfo photo = new PhotoInfo();
					photo.setImage_id(cursor.getInt(0));
					photo.setPath_absolute(path);
					folder.photos.add(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// If a query fails partway, the folders read before the exception are still returned.
		return new ArrayList<Folder>(map.values());
	}

	/**
	 * The photos of one bucket, filled during loading; the list is later handed to the listener as
	 * it is.
	 */
	private static class Folder {
		final String name;
		final List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

		Folder(String name) {
			this.name = name;
		}
	}

	/**
	 * Rows are built in code, with the cover ImageView at child 0 and the title TextView at child
	 * 1; getView relies on those indexes to find them again in a recycled row.
	 */
	private class FolderAdapter extends BaseAdapter {
		private final Context context;

		FolderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			ImageView cover;
			TextView title;
			// Any recycled LinearLayout row was built by the branch below, so its children are
			// fetched by index.
			if (convertView instanceof LinearLayout) {
				row = (LinearLayout) convertView;
				cover = (ImageView) row.getChildAt(0);
				title = (TextView) row.getChildAt(1);
			} else {
				float density = context.getResources().getDisplayMetrics().density;
				// Sizes are in dp, 8 dp of padding and a 64 dp cover; at density 2.0 that is 16 px
				// and 128 px.
				int pad = (int) (8 * density);
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				cover = new ImageView(context);
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cover.setBackgroundColor(0xFFEEEEEE);
				int size = (int) (64 * density);
				row.addView(cover, new LinearLayout.LayoutParams(size, size));
				title = new TextView(context);
				title.setTextSize(16);
				title.setTextColor(0xFF333333);
				title.setPadding(pad * 2, 0, 0, 0);
				// Zero width with weight 1 lets the title fill the space to the right of the
				// cover.
				row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			Folder folder = folders.get(position);
			// For example, a folder named Camera holding 12 photos shows "Camera（12张）".
			title.setText(folder.name + "（" + folder.photos.size() + "张）");
			// Every loaded folder gets a photo as soon as it is created, so this holds for loaded
			// data; the check still protects the get(0) call below.
			if (!folder.photos.isEmpty()) {
				PhotoInfo first = folder.photos.get(0);
				// The cover is the first photo, which is the most recently modified one, resolved
				// through ThumbnailsUtil by its image id.
				UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(first.getImage_id(), first.getPath_file()), cover, 0);
			}
			return row;
		}
	}
}
