/*
 * Shows one discussion group: a header with its title, intro, topic count and logo above a paged
 * list of its topics, with pull-to-refresh, loading more at the bottom, and links to screens that
 * create and read topics. onCreate builds the views, and after 500 ms initData fetches the group.
 * Only that first response builds the header and creates two TaskItem jobs: one replaces the list
 * and one appends to it. Both jobs fill the shared newList1 through getTopic, then call their own
 * update to merge it into list1, the adapter's backing list. The group's creator can also edit the
 * intro and upload a new logo from the camera or gallery, cropped to a square.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.po.FileWrapper;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.LayoutRipple;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.adapter.GroupDetailAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for most views and dialog buttons, so onClick dispatches
 * on view id, and as the swipe-refresh listener, so the pull gesture runs the refresh job.
 */
public class ForumActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private View viewTop;
	private ListView plView1 = null;
	private GroupDetailAdapter plAdapter1 = null;
	/**
	 * Created with the activity on the main thread, so work posted here runs on that thread; both
	 * tasks' get methods route their requests through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Starts as the copy from the intent extras and is replaced by the server copy on each
	 * getGroupInfo response; every topic parsed in getTopic points back to whichever group object
	 * is current.
	 */
	private Group group = null;
	private HttpUtil mAbHttpUtil = null;

	private Button btnSave;
	private EditText editContent;

	private TextView count;

	private ImageButton imgbtn_search;

	private ImageView imgHeader, imgHeaderTop;

	private ImageDownloader imgLoader;

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int NONE = 0;
	private int sizeTop;

	/**
	 * File name inside the cache path where the camera is told to write; the PHOTOHRAPH branch of
	 * onActivityResult reads the same path back.
	 */
	private String ImageName = "icon.jpg";
	/**
	 * Both stay empty until upload succeeds; saveGroupInfo sends logo_id and redraws the header
	 * logo only when they are non-empty.
	 */
	private String imgId = "", imgUrl = "";

	/**
	 * Set in onScroll to the number of items from the first visible one to the end; it equals
	 * visibleItemCount exactly when the list's last item is on screen.
	 */
	private int scorllItemCount = 0;
	private int visibleItemCount = 0;
	private boolean allowLoadMore = true;// 是否允许加载（判断是否还有更多内容）
	/**
	 * True while a load-more request is running, so the scroll listener cannot start a second one;
	 * the finally and failure branches of getGroupInfo and getTopic set it back to false.
	 */
	private boolean loading = false;

	private static String TAG = "GroupViewPager";
	/**
	 * Request code for PostCreateActivity; onActivityResult also checks it before resetting the
	 * topic count.
	 */
	private static final int TOPIC_CREATE = 102;
	private boolean isFirst = true;
	private ImageButton loadmore_image;
	private ObjectAnimator loadMoreRoate;

	/**
	 * Footer row with a spinning image, added by the scroll listener when a page load starts and
	 * removed when a group or topic request finishes.
	 */
	private View commtentsFootterView;

	/**
	 * The topic-manage, group-info and photo-source dialogs; cancelDialog and cancelGroup null
	 * them after cancelling.
	 */
	private Dialog dialogSet, dialogGroup, dialogPhoto;

	private LayoutRipple write_posts;
	private LinearLayout empty_linear;
	/**
	 * Id used for both the group-info request and refreshes; it comes from the group extra, or
	 * from the "id" extra when no group was passed.
	 */
	String group_id = null;

	/**
	 * Built in initListViewMyGroup, so they stay null until the first group-info response has been
	 * parsed.
	 */
	private TaskItem item1Refresh, item1More;
	private TaskQueue mTaskQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		setHiddenActionBar(true);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		write_posts = (LayoutRipple) findViewById(R.id.write_posts);
		empty_linear = (LinearLayout) findViewById(R.id.forum_empty_view);
		 swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_topic_detail);
		viewTop = LayoutInflater.from(this).inflate(
				R.layout.item_invitation_group_first,null);
		plView1 = (ListView) findViewById(R.id.mListView);
		imgbtn_search = (ImageButton) findViewById(R.id.imgbtn_search);
		imgbtn_search.setOnClickListener(this);
		write_posts.setOnClickListener(this);
		list1 = new ArrayList<Topic>();
		plAdapter1 = new GroupDetailAdapter(this, list1);
		findViewById(R.id.btn_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The header is added before setAdapter, because older platforms throw if a header is
		// added to a ListView that already has an adapter.
		plView1.addHeaderView(viewTop);
		plView1.setAdapter(plAdapter1);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		// 主动刷新
		swipeRefreshLayout.post(new Runnable(){
            @Override
            public void run() {
               swipeRefreshLayout.setRefreshing(true);
            }
        });
		// initData runs half a second later, while the refresh spinner set above is already
		// showing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				isFirst = false;
			}
		}, 500);
	}
	
	private void setListViewAnimation(){
		 plView1.setLayoutAnimation(ListViewAnimation.getListAnim());
	}


	/**
	 * Fetches group details. isF true, used only from initData, builds the header and list
	 * machinery; false, from the refresh job, only updates the topic-count label.
	 */
	public void getGroupInfo(String id, final boolean isF) {
		String urlGroupInfo = IxlazaCst.HOST + "/group/info?id=" + id;
		mAbHttpUtil.get(this, urlGroupInfo, new RJsonReqHandler(
				new HashMap<String, String>()) {
			@Override
			public void ReqYes(Object reqArgs, String sendStr) {
				CheckResult.deal(sendStr, ForumActivity.this, new DoResult() {
					@Override
					public void deal(String jsonStr) {
						try {
							JSONObject jsonAll = new JSONObject(jsonStr);
							Gson gson = new Gson();
							Type type = new TypeToken<Group>() {}.getType();
							// Replaces the whole group field with the server copy, so later topics
							// and the header read the fresh title, stat and logo.
							group = gson.fromJson(jsonAll.getString("group"),type);
							if (null == group) {
								empty_linear.setVisibility(View.VISIBLE);
							} else {
								empty_linear.setVisibility(View.GONE);
							}
							// Only the first call wires the scroll listener and creates the task
							// items, which prevents duplicate listeners and tasks on every
							// refresh.
							if (isF) {
								initView();
								initListViewMyGroup();
							} else {
								count.setText("话题 " + group.getStat().getTopic_count());
							}

						}  catch (Exception e) {
							Log.i("TAG", e.getMessage());
							e.printStackTrace();
						}finally{
							// Stops every load indicator and clears loading whether parsing
							// succeeded or threw, so a bad response cannot leave the list locked.
							loadMoreRoate.cancel();
							plView1.removeFooterView(commtentsFootterView);
							swipeRefreshLayout.setRefreshing(false);
							loading = false;
						}
					}
				});
			}

			@Override
			public void ReqNo(Object reqArgs, SPException e) {
				showToast("错误：" + e.getMessage());
				removeProgressDialog();
				loadMoreRoate.cancel();
				plView1.removeFooterView(commtentsFootterView);
				swipeRefreshLayout.setRefreshing(false);
				loading = false;
			}
		});
	}

	public void initData() {
		// The group extra is optional; without it an empty Group is created and only the id extra
		// is used, so the header is filled only after the server reply.
		group = (Group) this.getIntent().getExtras().getSerializable("group");
		if (group == null) {
			group = new Group();
			group_id = this.getIntent().getExtras().getString("id");
		} else {
			group_id = group.getId();
		}
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.newIntance();
		// Inflated once and reused; the same footer instance is added and removed on each page
		// load.
		commtentsFootterView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton) (commtentsFootterView
				.findViewById(R.id.footter_loadmore_image));
		// With a single value, the animator turns the image from its current rotation to 3600
		// degrees, up to ten turns in 1000 ms, and repeats without end (-1) until cancel is
		// called.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",
				new float[] { 3600 });
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(1000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(-1);


		// Starts the network request before imgLoader is configured; imgLoader is used only later,
		// by upload.
		getGroupInfo(group_id, true);

		imgLoader = new ImageDownloader(this);
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.header_group_150);
		imgLoader.setErrorImage(R.drawable.header_group_150);
		imgLoader.setNoImage(R.drawable.header_group_150);

	}

	public void initView() {
		((TextView) findViewById(R.id.text_title)).setText(group.getTitle());
		findViewById(R.id.text_title).setOnClickListener(this);
	}

	/**
	 * Checks whether the list is scrolled to its end. Because of the header row, topics sit at
	 * positions 1 to count. With 15 topics, the last visible position must be at least 13. Then
	 * the last on-screen child's bottom must not pass the list's bottom. For example, with
	 * positions 5 to 15 visible, the child index is 10, clamped to childCount - 1.
	 */
	private boolean isLastItemVisible() {
		final int count = plAdapter1.getCount();
		final int lastVisiblePosition = plView1.getLastVisiblePosition();
		if (lastVisiblePosition >= count - 1 - 1) {
			final int childIndex = Math.min(lastVisiblePosition
					- plView1.getFirstVisiblePosition(), plView1.getChildCount() - 1);
			final View lastVisibleChild = plView1.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= plView1.getBottom();
			}
		}
		return false;
	}

	/**
	 * Armed by the first idle stop at the bottom and cleared by any onScroll callback, so a page
	 * load needs a second qualifying idle stop with no scroll callback in between.
	 */
	private boolean canLoadMore = false;

	public void initListViewMyGroup() {
		plView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only an idle stop at the end of the list can load more; the first such stop only
				// arms canLoadMore.
				if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible()) {
					// 当界面显示只有一屏，或已显示最后一项并且不处于正在加载状态
					if (scorllItemCount == visibleItemCount && !loading
							&& plView1.getBottom() == plView1.getChildAt(visibleItemCount - 1).getBottom()) {
						if (!canLoadMore) {
							canLoadMore = true;
							return;
						}
						if (allowLoadMore) {
							loading = true;
							plView1.addFooterView(commtentsFootterView);
							// Selecting past the last topic brings the freshly added footer into
							// view so the spinner can be seen.
							plView1.setSelection(plAdapter1.getCount() + 1);
							loadMoreRoate.start();
							// Runs the append job, whose get posts getTopic with the current
							// topicSkip.
							mTaskQueue.execute(item1More);
						} else {
							// allowLoadMore was cleared by a short page, so only a notice is shown
							// and no request is sent.
							showToast(R.string.text_no_more);
						}
						canLoadMore = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
                // For example, 17 items in total with the first visible at 10 gives 7; if 7 rows
                // are visible, the end is on screen.
                scorllItemCount = totalItemCount - firstVisibleItem;
				ForumActivity.this.visibleItemCount = visibleItemCount;
				// Any scroll movement disarms the load-more trigger, so it is re-armed only by a
				// new idle stop at the bottom.
				if (canLoadMore) {
					canLoadMore = false;
				}
			}
		});
		String names = group.getStar().getNames();
		int index = names.indexOf(",");
		String n;
		if (index != -1) {
			n = names.substring(0, index);
		}

		((TextView) viewTop.findViewById(R.id.text_group_name)).setText(group.getTitle());
		// Kept as a field because refreshes, topic creation and deletion rewrite this label later.
		count = (TextView) viewTop.findViewById(R.id.text_group_info);
		count.setText("话题 " + group.getStat().getTopic_count());
		((TextView) viewTop.findViewById(R.id.text_info)).setText(group.intro);
		imgHeaderTop = (ImageView) viewTop.findViewById(R.id.img_header);
		imgHeaderTop.setOnClickListener(this);
		sizeTop = this.getResources().getDimensionPixelOffset(
				R.dimen.img_group_header_normal);
        ImageDisplayTools.displayImage(group.getLogo().getUrl(), imgHeaderTop);
		// The refresh job: get reloads the group and the first page, and update replaces the list
		// with the result.
		item1Refresh = new TaskItem();
		item1Refresh.listener = new TaskListener() {
			@Override
			public void update() {
				// The list is cleared even when the result is empty, so a group with no visible
				// topics shows an empty list rather than stale rows.
				list1.clear();
				if (null != newList1 && newList1.size() > 0) {
					list1.addAll(newList1);
					// Scrolls back to the top because the whole list content was replaced.
					plView1.smoothScrollToPosition(0);
					newList1.clear();
				}
				plAdapter1.notifyDataSetChanged();
			}

			@Override
			public void get() {
				try {
					newList1 = new ArrayList<Topic>();
					// Both requests are posted to the main-thread handler; each response later
					// calls this task's update through getTopic.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Also refetches the group so the topic-count label matches the new
							// first page.
							getGroupInfo(group_id, false);
							getTopic(0, item1Refresh, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					swipeRefreshLayout.setRefreshing(false);
					loading = false;
				}
			}
		};

		// The append job: get fetches the next page at topicSkip, and update adds its topics to
		// the end without clearing.
		item1More = new TaskItem();
		item1More.listener = new TaskListener() {
			@Override
			public void update() {
				// An empty page leaves list1 and the adapter untouched.
				if (null != newList1 && newList1.size() > 0) {
					list1.addAll(newList1);
					plAdapter1.notifyDataSetChanged();
					newList1.clear();
				}
			}

			@Override
			public void get() {
				try {
					newList1 = new ArrayList<Topic>();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Skip equals the number of regular topics the server has returned
							// so far.
							getTopic(topicSkip, item1More, false);
						}
					});
				} catch (Exception e) {
					// Failure here only undoes the footer and loading state, because no request
					// was sent.
					newList1.clear();
					showToastInThread(e.getMessage());
					e.printStackTrace();
					loadMoreRoate.cancel();
					plView1.removeFooterView(commtentsFootterView);
					loading = false;
				}
			}
		};
		mTaskQueue.execute(item1Refresh);
	}

	/**
	 * The adapter's backing list; it is only changed in place (clear, addAll, remove) and then
	 * notifyDataSetChanged is called, because the adapter was built with this reference.
	 */
	private List<Topic> list1 = null;
	/**
	 * Staging list, replaced with a new list at the start of each job's get, filled by getTopic
	 * and emptied after update merges it.
	 */
	private List<Topic> newList1 = null;
	/**
	 * Regular topics received so far, used as the skip of the next page.
	 */
	private int topicSkip = 0;
	/**
	 * Page size sent as limit; a page with fewer topics than this tells the code that the server
	 * has no more.
	 */
	private int pageSize1 = 15;

	/**
	 * Requests one page of topics at the given skip, parses them into newList1 and then runs ti's
	 * update. fresh marks a refresh that restarts paging.
	 */
	public void getTopic(int skip, final TaskItem ti, final boolean fresh) {
		new YlRequestParams();
		String urlTopic = IxlazaCst.HOST + "/group/topics?group_id="
				+ group.getId() + "&limit=" + pageSize1 + "&skip=" + skip;
		mAbHttpUtil.get(this, urlTopic, new RJsonReqHandler(
				new HashMap<String, String>()) {
			@Override
			public void ReqYes(Object reqArgs, String sendStr) {
				removeProgressDialog();
				Log.i("TAG", "content-->" + sendStr);
				writeFileSdcard("TOPIC.txt",sendStr);
				CheckResult.deal(sendStr, ForumActivity.this, new DoResult() {
					@Override
					public void deal(String jsonStr) {
						try {

							Gson gson = new Gson();
							Type type = new TypeToken<Topic>() {
							}.getType();
							JSONObject jsonAll = new JSONObject(jsonStr);
							JSONArray arr = jsonAll.getJSONArray("topics");
							JSONArray arr1 = new JSONArray();
							try {
								// top_topics is optional; if it is missing or malformed, arr1
								// stays an empty array and no top topics are added.
								arr1 = new JSONObject(jsonStr).getJSONArray("top_topics");
							} catch (Exception e) {
							}
							// For example, a page of 15 keeps paging on, while a page of 9 turns
							// it off until the next refresh or full page.
							if (arr.length() < pageSize1) {
								allowLoadMore = false;
							} else {
								allowLoadMore = true;
							}
							// Worked example: a refresh returning 15 sets 15, the next page of 15
							// makes 30, and a final 9 makes 39. The raw array length is counted,
							// so topics filtered out below still advance the offset.
							topicSkip = fresh ? arr.length() : topicSkip + arr.length();
							// On a refresh, top topics go into newList1 before the regular ones and
							// are flagged is_top. Topics whose creator status is "2" are never added.
							for (int i = 0; fresh && i < arr1.length(); i++) {
								// Top topics are parsed only when fresh, so appended pages never
								// repeat the pinned rows.
								Topic t = gson.fromJson(arr1.getString(i),type);
								t.group = group;
								t.is_top = true;
								if (!t.creator.status.equals("2"))newList1.add(t);
							}
							for (int i = 0; i < arr.length(); i++) {
								Topic t = gson.fromJson(arr.getString(i), type);
								t.group = group;
								t.is_top = false;
								if (!t.creator.status.equals("2"))newList1.add(t);
							}
							// Calls the update of whichever task asked, so the same parsing serves
							// both replacing and appending.
							ti.listener.update();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
						// Runs even after a parse error, so the spinner, footer and loading flag
						// are always reset once a response reaches here.
						loadMoreRoate.cancel();
						plView1.removeFooterView(commtentsFootterView);
						swipeRefreshLayout.setRefreshing(false);
						loading = false;
						}
					}
				});
			}

			@Override
			public void ReqNo(Object reqArgs, SPException e) {
				// Failure: the message is shown and every indicator is reset; newList1 keeps
				// whatever it had, and the list is not changed.
				showToast(e.getMessage());
				removeProgressDialog();
				loadMoreRoate.cancel();
				plView1.removeFooterView(commtentsFootterView);
				swipeRefreshLayout.setRefreshing(false);
				loading = false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 300 and 306 both start a full refresh of the group and first page.
		if (resultCode == 300) {
			mTaskQueue.execute(item1Refresh);
		}
		if (resultCode == 300 &&requestCode==TOPIC_CREATE) {// 新增话题
			// Sets the label from the group's current stat; the refresh started above sets it
			// again when its getGroupInfo response arrives.
			count.setText("话题 " + group.getStat().getTopic_count());
		}
		if (resultCode == 306) {
			mTaskQueue.execute(item1Refresh);
		}
		if (resultCode == 305) {// 删除话题
			try {
				// Result 305 carries the deleted topic; it is found in list1 by id and removed
				// after the label is updated.
				Topic ttmp = (Topic) data.getExtras().getSerializable("topic");
				for (int i = 0, length = list1.size(); i < length; i++) {
					Topic t = (Topic) list1.get(i);
					// A topic is matched by id. The shown count drops by one; "话题 12" becomes
					// "话题 11".
					if (t.id.equals(ttmp.id)) {
						// The number is parsed back out of the label text, so the label must keep
						// the exact "话题 " prefix followed by an integer.
						count.setText("话题 "
								+ (Integer.parseInt(count.getText().toString()
								.substring("话题 ".length()).trim())-1));
						list1.remove(t);
						plAdapter1.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning from PostDetailActivity (request 301 with result 302) copies the like state
		// and counts into the matching list row without reloading.
		if (requestCode == 301 && resultCode == 302 && data != null) {// 浏览详情返回
			try {
				Topic ttmp = (Topic) data.getExtras().getSerializable("topic");
				for (int i = 0, length = list1.size(); i < length; i++) {
					Topic t = (Topic) list1.get(i);
					if (t.id.equals(ttmp.id)) {
						t.is_liked = ttmp.is_liked;
						t.stat.like_count  = ttmp.stat.like_count;
						t.stat.comment_count  = ttmp.stat.comment_count;
						t.stat.post_count  = ttmp.stat.post_count;
						plAdapter1.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled camera, gallery or
		// crop stops here before any image handling.
		if (resultCode == NONE) {
			return;
		}

		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// The camera wrote its photo to this file through EXTRA_OUTPUT in openCamera; the file
			// is sent on to the cropper.
			File temp = new File(getCachePath(this) +ImageName);
			startPhotoZoom(Uri.fromFile(temp));
		}

		if (requestCode == PHOTOZOOM) {
			if (data != null) {
				// The gallery returns the chosen image's URI as data, which goes straight to the
				// cropper.
				startPhotoZoom(data.getData());
			}
		}
		// 裁剪结果，保存并上传
		if (requestCode == PHOTORESOULT) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropper returns the bitmap in the data extra because startPhotoZoom asks
					// for return-data.
					Bitmap photo = extras.getParcelable("data");
					try {
						final File file = new File(getCacheDir() + "header.jpg");
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// JPEG at quality 75; the stream is closed in finally before upload
							// reads the file.
							photo.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						} finally {
							fos.close();
						}
						upload(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Shows the group's intro. For the group's creator it swaps the text for an editor with a
	 * length counter, a save button and a logo-change button.
	 */
	public void showMyDialog() {
		dialogGroup = new Dialog(this, R.style.dialog);
		View v = LayoutInflater.from(this).inflate(R.layout.view_group_info,
				null);
		TextView content = null;
		content = (TextView) v.findViewById(R.id.text_content);
		content.setText(group.intro);
		// Edit mode appears only when the group's creator_id equals the logged-in user's id.
		if (group.creator_id.equals(IxlazaAPP.user.id)) {
			btnSave = ((Button) v.findViewById(R.id.btn_save));
			btnSave.setOnClickListener(this);
			btnSave.setTag(dialogGroup);
			v.findViewById(R.id.line_edit).setVisibility(View.VISIBLE);
			final TextView textInfo = (TextView) v.findViewById(R.id.text_info);
			editContent = (EditText) v.findViewById(R.id.edit_content);
			editContent.setText(group.intro);
			// The counter shows half of YlStrUtil.getLength, by integer division: a length of 37
			// shows "18/50". So a full 50 matches the limit of 100 that saveGroupInfo enforces.
			textInfo.setText(YlStrUtil.getLength(group.intro) / 2 + "/50");
			editContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString().trim();
					int count = YlStrUtil.getLength(text);
					textInfo.setText((count / 2) + "/50");
				}
			});
			// In edit mode the read-only text is hidden, so the intro is shown only once, inside
			// the editor.
			content.setVisibility(View.GONE);
			v.findViewById(R.id.btn_set_header).setOnClickListener(this);
			imgHeader = (ImageView) v.findViewById(R.id.img_header);
			ImageDisplayTools.displayImage(group.getLogo().getUrl(), imgHeader);
		}
		dialogGroup.setContentView(v);
		dialogGroup.show();
	}

	/**
	 * Asks the server to hide the topic. On success the topic is removed from the local list
	 * without a reload.
	 */
	public void hiddenTopic(final Topic t) {
		params = new HashMap();
		String hiddenTopic_url = IxlazaCst.HOST + "/topic/hidden";
		params.put("id", t.id);
		mAbHttpUtil.post(this, hiddenTopic_url, params, new RJsonReqHandler(
				params) {
			@Override
			public void ReqYes(Object reqArgs, String sendStr) {
				CheckResult.deal(sendStr, ForumActivity.this, new DoResult() {
					@Override
					public void deal(String jsonStr) {

						removeProgressDialog();
						try {

							showToast(R.string.dialog_set_post_6);
							// Removes the same Topic that was stored as the row's tag and passed
							// in from showDeleteDialog.
							list1.remove(t);
							plAdapter1.notifyDataSetChanged();
							removeProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object reqArgs, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
			}
		});
	}

	/**
	 * Sends the topic's is_top flag to the server; on success it shows a progress dialog and runs
	 * a full refresh, so the topic moves into the top section.
	 */
	public void setStick(final Topic t, final String flag) {
		params = new HashMap();
		String hiddenTopic_url = IxlazaCst.HOST + "/topic/edit";
		params.put("id", t.id);
		params.put("is_top", flag);
		mAbHttpUtil.post(this, hiddenTopic_url, params, new RJsonReqHandler(
				params) {
			@Override
			public void ReqYes(Object reqArgs, String sendStr) {
				removeProgressDialog();
				CheckResult.deal(sendStr, ForumActivity.this, new DoResult() {
					@Override
					public void deal(String jsonStr) {
						try {
							// The progress dialog shown here is dismissed by removeProgressDialog
							// when the refresh's getTopic response arrives.
							showProgressDialog();
							mTaskQueue.execute(item1Refresh);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}

			@Override
			public void ReqNo(Object reqArgs, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.text_title:
			// Tapping the title scrolls back to the top of the list.
			plView1.smoothScrollToPosition(0);
			break;
		case R.id.btn_return:
			finish();
			break;
		// Same action as write_posts: opens topic creation with the group, under TOPIC_CREATE.
		case R.id.btn_edit: {// 发起话题
			if (group != null) {
				Intent intent = new Intent(ForumActivity.this, PostCreateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				intent.putExtras(bundle);
				startActivityForResult(intent,TOPIC_CREATE);
			}
			break;
		}
		// Rows keep their Topic in the view tag; detail opens with request code 301, which
		// onActivityResult uses to sync counts back.
		case R.id.line_parent:// 点击子节点进入详情
			Object o = v.getTag();
			if (null != o && o instanceof Topic) {

				Topic d = (Topic) o;
				Intent intent = new Intent(ForumActivity.this,PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", d.id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 301);
			}

			break;
		case R.id.btn_cancle:
		case R.id.btn_cancel:
			cancelDialog();
			break;
		case R.id.imgbtn_search:
			goToPage(this, SearchCommunityActivity.class, null);
			break;
		case R.id.write_posts:
			if (group != null) {
				Intent intent = new Intent(ForumActivity.this,
						PostCreateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				intent.putExtras(bundle);
				startActivityForResult(intent, TOPIC_CREATE);
			}

			break;
		case R.id.btn_capture:
			// Request code CHECK_PERMISSION comes back through onRequestPermissionsResult to doNext, which
			// opens the camera once access is granted.
			if (!PermissionUtil.checkPermission(this,
					Manifest.permission.CAMERA)) {
				PermissionUtil.requestPermission(this, new String[]{Manifest.permission.CAMERA},CHECK_PERMISSION);
			}else {
				openCamera();
			}
			break;
		case R.id.btn_pick:
			// Closes the source chooser before leaving for the gallery; PHOTOZOOM makes the result
			// go on to cropping.
			cancelDialog();
			//相册位图图片
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,null);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(openAlbumIntent, PHOTOZOOM);
			break;
		// Delete asks for confirmation first; only the confirm button in showDeleteDialog calls
		// hiddenTopic.
		case R.id.btn_set_post_2: {
			cancelDialog();
			if (null != v.getTag() && v.getTag() instanceof Topic) {

				showDeleteDialog(v);
			}
			break;
		}
		case R.id.btn_set_post_3: {// 置顶
			cancelDialog();
			if (null != v.getTag() && v.getTag() instanceof Topic) {

				Topic t = (Topic) v.getTag();
				// Flag "1" pins the topic through setStick.
				setStick(t, "1");
			}

			break;
		}
		case R.id.line_top:
			Object o1 = v.getTag();
			if (null != o1 && o1 instanceof Topic) {

				Topic d = (Topic) o1;
				Intent intent = new Intent(ForumActivity.this,PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", d.id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 301);
			}
			break;
		case R.id.btn_set_header:

			// Bottom sheet with capture, pick and cancel, stretched to the full display width.
			View viewPhoto = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_bottom_no_blank, null);
			dialogPhoto = new Dialog(this, R.style.dialog);
			dialogPhoto.setContentView(viewPhoto);
			viewPhoto.findViewById(R.id.btn_capture).setOnClickListener(this);
			viewPhoto.findViewById(R.id.btn_pick).setOnClickListener(this);
			viewPhoto.findViewById(R.id.btn_cancle).setOnClickListener(this);
			Window window = dialogPhoto.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			lp.width = getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
			dialogPhoto.show();
			break;
		case R.id.btn_save:
			// Reads the editor from the last dialog shown by showMyDialog, so that dialog must
			// have been opened in edit mode.
			saveGroupInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the camera with a fixed output file in the cache path, so the PHOTOHRAPH result can
	 * find the photo by name.
	 */
	private void openCamera(){
		cancelDialog();
		ImageName = "icon.jpg";
		//调用照相机取景
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File out = new File(getCachePath(this) + ImageName);
		Uri uri;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

			uri = Uri.fromFile(out);
		} else {

			// The authority is the package name plus ".provider", so a provider with exactly that
			// authority must be declared for this to resolve.
			uri = FileProvider.getUriForFile(ForumActivity.this, getApplicationContext().getPackageName() + ".provider", out);
		}
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		startActivityForResult(openCameraIntent, PHOTOHRAPH);
	}

	/**
	 * Cancels and forgets the group-info dialog, so a second call does nothing; it is called after
	 * a save succeeds.
	 */
	private void cancelGroup() {
		if (dialogGroup != null) {
			dialogGroup.cancel();
			dialogGroup = null;
		}
	}

	/**
	 * Cancels and forgets both the manage and photo dialogs; either may be null when nothing is
	 * open.
	 */
	private void cancelDialog() {
		if (dialogSet != null) {
			dialogSet.cancel();
			dialogSet = null;
		}
		if (dialogPhoto != null) {
			dialogPhoto.cancel();
			dialogPhoto = null;
		}
	}

	/**
	 * Shows the topic-manage dialog, sized from Si's screen values, for the row view passed in.
	 */
	public void showDialog(View target) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_post_manage, null);
		dialogSet = new Dialog(this, R.style.dialog_77000000);
		dialogSet.setContentView(view);
		Window window = dialogSet.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Si.si().sWidth;
		lp.height = Si.si().sHeight - Si.si().sBar;
		window.setAttributes(lp);

		int arr[] = new int[] { R.id.btn_set_post_2, R.id.btn_set_post_3,
				R.id.btn_cancel };
		for (int i = 0; i < arr.length; i++) {
			View v = view.findViewById(arr[i]);
			// Each button gets the row's tag, so onClick can recover the Topic from the button
			// that was pressed.
			v.setTag(target.getTag());
			v.setOnClickListener(this);
		}
		dialogSet.show();
	}

	/**
	 * Starts the system crop action for a 1:1 square scaled to 300 by 300 pixels; return-data
	 * makes the bitmap come back in the result extras under data.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Uploads the cropped logo as image/jpeg. The returned file id and url are kept for
	 * saveGroupInfo and shown in the edit dialog's logo.
	 */
	public void upload(File f) {

		params = new HashMap();
		// The form field name is the file's own name.
		params.put(f.getName(), new FileWrapper(f, "image/jpeg"));
		String uploadUrl = IxlazaCst.HOSTFILEUP + "/storage/upload";
		mAbHttpUtil.post(this, uploadUrl, params, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object reqArgs, String sendStr) {
				removeProgressDialog();
				try {
					showToast(new JSONObject(sendStr).getString("message"));
					JSONObject json = new JSONObject(sendStr)
							.getJSONArray("files").getJSONObject(0);
					imgId = json.getString("id");
					imgUrl = json.getString("url");
					int sizeLimit = getResources().getDimensionPixelOffset(
							R.dimen.img_group_header_150);
					imgLoader.display(imgHeader, imgUrl, sizeLimit, sizeLimit,1);
					imgLoader.display(imgHeader, imgUrl, sizeLimit, sizeLimit, 0, 0, null);
					removeProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void ReqNo(Object reqArgs, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
			}
		});
	}

	/**
	 * Saves the edited intro, and the uploaded logo if there is one, to the server; the local
	 * group changes only after success.
	 */
	public void saveGroupInfo() {
		params = new HashMap();
		String url = IxlazaCst.HOST + "/group/edit";
		final String intro = editContent.getText().toString().trim();
		// The limit of 100 uses the same getLength measure as the dialog counter, whose 50 is this
		// value halved.
		if (YlStrUtil.getLength(intro) > 100) {
			showToast(R.string.dialog_group_info_length);
			return;
		}
		params.put("intro", intro);
		// logo_id is sent only after a successful upload in this session, so editing only the text
		// keeps the current logo.
		if (imgId.length() > 0) {
			params.put("logo_id", imgId);
		}
		params.put("id", group.id);
		mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object reqArgs, String sendStr) {
				removeProgressDialog();
				CheckResult.deal(sendStr, ForumActivity.this, new DoResult() {
					@Override
					public void deal(String jsonStr) {
						try {
							showToast(R.string.dialog_group_info_set);
							// The local group is updated only after the server accepts the edit,
							// and the header logo is redrawn from imgUrl when a new logo was uploaded.
							group.intro = intro;
							if (imgUrl.length() > 0) {
								group.logo.url = imgUrl;
								ImageDisplayTools.displayImage(imgUrl, imgHeaderTop);
							}
							cancelGroup();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object reqArgs, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
			}
		});
	}

	/**
	 * Confirmation dialog before hiding a topic; target is the manage-dialog button that carries
	 * the Topic tag.
	 */
	public void showDeleteDialog(final View target) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.alert_normal, null);
		final Dialog alert = new Dialog(this, R.style.dialog_normal);
		alert.setContentView(view);
		((Button) view.findViewById(R.id.btn_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The Topic is read from the target passed in, not from the confirm
						// button, which has no tag.
						if (target.getTag() instanceof Topic) {
							Topic t = (Topic) target.getTag();
							alert.cancel();
							hiddenTopic(t);
						}else{
							Log.e("v.gettag", (null==v.getTag())+"--");
						}
					}
				});
		((Button) view.findViewById(R.id.btn_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						alert.cancel();
					}
				});
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The pull gesture runs the same refresh job as the result codes in onActivityResult.
	 */
	@Override
	public void onRefresh() {
		mTaskQueue.execute(item1Refresh);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// requestCode是自定义的一个请求码，用于回调的使用
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode, grantResults);
	}
	/**
	 * Handles the answer to the camera permission request: the camera opens only when the first
	 * result is granted; otherwise a prompt asks for the permission.
	 */
	private void doNext(int requestCode, int[] grantResults) {
		if (requestCode == CHECK_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				//用户不同意，向用户展示该权限作用
					showToast("请授予访问相机权限");
			}
		}
	}
}
