/*
 * Shows the now-playing screen for the track held by the shared AudioPlayer: title, HTML
 * description, image banner, seek bar, transport buttons and a sleep timer. When the activity is
 * created or the player reports a track change, onChangeImpl takes the current track. It loads the
 * track's details either from the downloaded-music database or through a Volley request, and it
 * measures the duration on a background thread with a temporary MediaPlayer. The two loads run
 * independently, and the progress dialog is dismissed only after both the isDataLoadOver and
 * isResLoadOver flags are set, so whichever finishes last closes it. Player callbacks drive the
 * play button and seek bar, and a touch listener lets the details panel be dragged between its
 * resting position and the top.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MotionEventCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.ClearMusicInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.TextHtml;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.BannerBigPicActivity;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.activity.StaticMusicListActive;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.base.BaseFragment;
import com.galdavik.mychild_tw.db.entity.DownMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.music.service.OnPlayerEventListener;
import com.galdavik.mychild_tw.music.service.QuitTimer;
import com.galdavik.mychild_tw.window.PlayMusicPopupWindow;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.TabletTransformer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放歌曲音乐组件
 */
public class MusicPlayFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnPlayerEventListener, QuitTimer.OnTimerListener, OnBannerListener {
	public static final String TAG = "MusicPlayFragment";

	private TextView tv_name;                            // 歌曲名称
	private TextView tv_desc;                            // 介绍
	private TextView tv_current_time;                    // 当前播放进度时间
	private TextView tv_total_time;                        // 歌曲总时间
	private SeekBar sb_progress;                        // 播放进度条
	private TextView tv_timing;                            // 定时
	private ImageView iv_prev;                            // 上一曲
	private ImageView iv_play;                            // 播放、暂停控制
	private ImageView iv_next;                            // 下一曲
	private ImageView iv_menu;                            // 播放列表
	private ImageButton ib_up;
	private LinearLayout line_song_view;                // 可上拉的视图
	private ScrollView scrollView;
	private ImageView iv_explain;
	/**
	 * 轮播图
	 */
	private Banner mBanner;

	/**
	 * Progress value at which the elapsed-time label was last refreshed; onProgressChanged
	 * rewrites the label only after the bar has moved a full second from it, and onChangeImpl
	 * resets it to 0.
	 */
	private int mLastProgress;
	/**
	 * 当前是否通过拖动进度条改变音乐进度
	 */
	private boolean isDraggingProgress;
	/**
	 * Captured on ACTION_DOWN only while the panel is closed, so it keeps the resting position
	 * even after the panel has moved to the top; closing restores this margin, and it also caps
	 * downward drags while open.
	 */
	private float mConTop;                                // 上拉框弹出时距顶部的高度
	/**
	 * Raw screen Y of the last ACTION_DOWN; every move distance is measured from it.
	 */
	private float firstY;
	/**
	 * One LayoutParams instance is reused for every drag; only its top margin changes, and that
	 * margin is what moves the panel.
	 */
	private RelativeLayout.LayoutParams conPram;        // 布局的位置信息
	/**
	 * Track most recently passed to onChangeImpl.
	 */
	TemporaryMusicBean mTempMusicBean;

	/**
	 * Attaches an empty argument bundle; getBundleExtras reads nothing from it.
	 */
	public static MusicPlayFragment newInstance() {
		Bundle args = new Bundle();
		MusicPlayFragment fragment = new MusicPlayFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPause() {
		setLeancloudPageName("正在播放页");
		super.onPause();
	}

	@Override
	public void onResume() {
		setLeancloudPageName("正在播放页");
		super.onResume();
		// Sets the play flag on the floating window manager and hides the floating window while
		// this screen is visible.
		FloatWindowManager.getInstance().setPlayVideo(true);
		FloatWindowManager.getInstance().hide();
	}

	/**
	 * 初始化组件
	 */
	@Override
	protected void initView(View mRootView) {
		// The lookups must come before listenerEvent, because it dereferences these fields.
		line_song_view = (LinearLayout) mRootView.findViewById(R.id.line_song_view);
		tv_name = (TextView) mRootView.findViewById(R.id.tv_name);
		tv_desc = (TextView) mRootView.findViewById(R.id.tv_desc);
		tv_current_time = (TextView) mRootView.findViewById(R.id.tv_current_time);
		tv_total_time = (TextView) mRootView.findViewById(R.id.tv_total_time);
		scrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);
		sb_progress = (SeekBar) mRootView.findViewById(R.id.sb_progress);
		tv_timing = (TextView) mRootView.findViewById(R.id.tv_timing);
		iv_prev = (ImageView) mRootView.findViewById(R.id.iv_prev);
		iv_play = (ImageView) mRootView.findViewById(R.id.iv_play);
		iv_next = (ImageView) mRootView.findViewById(R.id.iv_next);
		iv_menu = (ImageView) mRootView.findViewById(R.id.iv_menu);
		ib_up = (ImageButton) mRootView.findViewById(R.id.ib_up);
		iv_explain = (ImageView) mRootView.findViewById(R.id.iv_explain);
		mBanner = (Banner) mRootView.findViewById(R.id.banner);
		listenerEvent();
	}

	private void initValue() {
		// Nothing is shown until getData or the detail request has filled musicInfo.
		if (musicInfo == null)
			return;
		tv_name.setText(musicInfo.getName());

		if (!TextUtils.isEmpty(musicInfo.getContent())) {
			// Removes the two-character escape sequences backslash-n and backslash-r, not real
			// line breaks, before the text is parsed as HTML.
			Spanned spanned = TextHtml.fromHtml(musicInfo.getContent().replace("\\n", "").replace("\\r", ""));
			tv_desc.setText(spanned);
		} else {
			tv_desc.setText("");
		}
		// The explanation icon appears only when explain_path is non-empty.
		iv_explain.setVisibility(musicInfo.getExplain_path().equals("") ? View.GONE : View.VISIBLE);
		startBanner();
	}

	//开始轮播
	private void startBanner() {
		mBanner.setImages(musicInfo.getImages_path())
				.setBannerAnimation(TabletTransformer.class)
				.setImageLoader(new GlideImageLoader())
				.start();
	}

	/**
	 * glide 加载图片
	 */
	private RequestOptions myOptions;

	/**
	 * Loads each banner page through Glide, centred inside the view, with a default placeholder
	 * and a GlideRoundTransform radius argument of 16. Every call rebuilds the shared myOptions
	 * field, and the image request is bound to the application context rather than to the
	 * activity.
	 */
	class GlideImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			myOptions = new RequestOptions()
					.centerInside()
					.placeholder(R.drawable.icon_head_default)        //加载成功之前占位图
					.transform(new GlideRoundTransform(context, 16));                  //圆角

			if (context != null) {
				Glide.with(context.getApplicationContext()).load(path).apply(myOptions).into(imageView);
			}
		}
	}

	/**
	 * Makes this fragment the listener for the seek bar, buttons, banner and sleep timer. The
	 * clear-music callback it registers finishes the host activity, and the callback is kept in
	 * clearMusicInterface so onDestroy can unregister that same instance.
	 */
	private void listenerEvent() {
		sb_progress.setOnSeekBarChangeListener(this);
		tv_timing.setOnClickListener(this);
		iv_prev.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		iv_menu.setOnClickListener(this);
		mBanner.setOnBannerListener(this);

		// 设置定时监听
		QuitTimer.get().setOnTimerListener(this);

		InterfaceManage.getInstance().setClearMusicInterfaces(clearMusicInterface = new ClearMusicInterface() {
			@Override
			public void clearRefresh() {
				_mActivity.finish();
			}
		});

		// Match-parent params with zero margins represent the fully open position; the touch
		// handler overwrites only the top margin.
		conPram = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// While closed, an upward drag sets the top margin to mConTop plus the (negative)
		// distance, clamped at 0, and downward drags are ignored. While open, only downward drags
		// between 0 and mConTop move the panel. Any release toggles the state, however short the
		// drag. Example: mConTop 600 and the finger moves up 200, so the margin becomes 400; on
		// release the margin becomes 0 and open becomes true.
		line_song_view.setOnTouchListener((v, event) -> {
			int eventId = MotionEventCompat.getActionMasked(event);
			switch (eventId) {
				case MotionEvent.ACTION_DOWN: // 按下
					// 记录滑动轨迹
					firstY = event.getRawY();

					// 如果视图没被打开，记录视图初始位置
					if (!open) {
						mConTop = line_song_view.getTop();
					}
					break;
				case MotionEvent.ACTION_MOVE: // 移动
					// 计算视图与最初位置的差
					float distance = event.getRawY() - firstY;

					// 当前被弹出，用户执行上收动画，让视图重新回到最初的位置，用户执行下拉动画，以实现拉动效果
					// 如果用户下拉的值大于最初视图顶部的值
					if (open) {
						// Upward drags and drags past the resting top are consumed without moving
						// the panel, which keeps the open panel between 0 and mConTop; for
						// example, mConTop 600 and distance 250 give a margin of 250.
						if (distance <= 0) {
							return true;
						}

						if (distance >= mConTop) {
							return true;
						}

						conPram.setMargins(0, (int) (distance), 0, 0);
						line_song_view.setLayoutParams(conPram);
						return true;
					}
					// 用户是否手动上拉到最上面
					if (mConTop + distance <= 0) {
						conPram.setMargins(0, 0, 0, 0);
						line_song_view.setLayoutParams(conPram);
						return true;
					}

					// 用户按住视图下拉
					if (distance >= 0) {
						return true;
					} else {
						// 视图将跟随手指移动位置
						conPram.setMargins(0, (int) (mConTop + distance), 0, 0);
						line_song_view.setLayoutParams(conPram);
					}
					break;
				case MotionEvent.ACTION_UP: // 手指离开屏幕
					// The arrow rotation uses fillAfter, so the arrow stays flipped until
					// clearAnimation runs on close.
					if (!open) {
						conPram.setMargins(0, 0, 0, 0);
						line_song_view.setLayoutParams(conPram);
						open = true;

						// 动画效果，是定位控件旋转180度
						final RotateAnimation animation = new RotateAnimation(
								0, 180, ib_up.getWidth() / 2, ib_up.getHeight() / 2);
						animation.setDuration(250);
						animation.setFillAfter(true);
						ib_up.startAnimation(animation);
					} else {
						conPram.setMargins(0, (int) (mConTop), 0, 0);
						line_song_view.setLayoutParams(conPram);
						open = false;

						// 动画效果，取消定位旋转
						ib_up.clearAnimation();
					}
					break;
				// Reapplies the current params unchanged.
				case MotionEvent.ACTION_CANCEL:
					line_song_view.setLayoutParams(conPram);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					conPram.setMargins(0, (int) (mConTop), 0, 0);
					line_song_view.setLayoutParams(conPram);
					break;
				// Any other action returns false, so it is not consumed.
				default:
					return false;
			}

			return true;
		});
	}

	//歌曲详情
	private void getData() {
		isDataLoadOver = false;
		downMusicInfo = checkDBData();
		if (downMusicInfo == null) {
			initData();
		} else {
			musicInfo = new MusicInfo();
			musicInfo.setId(downMusicInfo.getId());
			musicInfo.setName(downMusicInfo.getName());
			// The stored image path is comma-separated; "a.jpg,b.jpg" becomes two banner images.
			String[] wbList = downMusicInfo.getImage_path().split(",");
			musicInfo.setImages_path(Arrays.asList(wbList));
			musicInfo.setExplain_path(downMusicInfo.getExplain_path());
			musicInfo.setMusic_path(downMusicInfo.getMusic_path());
			musicInfo.setCoverFile(downMusicInfo.getCoverFile());
			musicInfo.setContent(downMusicInfo.getContent());
			musicInfo.setEncryptStatus(downMusicInfo.getEncryptStatus());
			musicInfo.setCacheMusicPath(downMusicInfo.getCacheMusicPath());

			AudioPlayer.get().info = downMusicInfo;
			// 更新歌曲信息
			_mActivity.runOnUiThread(() -> initValue());
			isDataLoadOver = true;
		}
	}

	DownMusicInfo downMusicInfo;

	/**
	 * Looks up the playing track's resource_music_id; a null result means the track is not
	 * downloaded.
	 */
	private DownMusicInfo checkDBData() {
		return DownMusicInfoOperation.getMusic(AudioPlayer.get().getPlayMusic().getResource_music_id());
	}

	private MusicInfo musicInfo;
	/**
	 * Set by the detail load, either from the database or from the network.
	 */
	private boolean isDataLoadOver = false;
	/**
	 * Set by the duration probe; the dialog is dismissed only when this flag and isDataLoadOver
	 * are both true.
	 */
	private boolean isResLoadOver = false;
	/**
	 * Created on the first network request and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	private ClearMusicInterface clearMusicInterface;

	/**
	 * 查询歌曲详情
	 */
	private void initData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "musicDetail");
			jsonObject.put("music_id", AudioPlayer.get().getPlayMusic().getResource_music_id());
		} catch (JSONException e) {
			// If the JSON cannot be built, the request is skipped and the dialog is dismissed
			// directly.
			e.printStackTrace();
			ToastUtils.show(R.string.unknown_error);
			progressDialog.dismiss();
			return;
		}
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(_mActivity);
		}
		String uri = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
		Log.e(TAG, "url=" + uri);
		mQueue.add(new MyRequest(uri,
				response -> {
					isDataLoadOver = true;
					Log.e(TAG, "response=" + response);
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						musicInfo = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<MusicInfo>() {
						}.getType());
						initValue();
					} else {
						ToastUtils.show(jsonHandlerUtils.toDescription(response));
					}
					if (isResLoadOver && isDataLoadOver) {
						progressDialog.dismiss();
					}
				},
				error -> {
					isDataLoadOver = true;
					ToastUtils.show(R.string.unknown_error);
					if (isResLoadOver && isDataLoadOver) {
						progressDialog.dismiss();
					}
				}));
	}

	/**
	 * 播放组件顶部菜单
	 */
	@Override
	public void initToolBar() {
		super.initToolBar();
		PlayMusicPopupWindow playMusicPopupWindow = new PlayMusicPopupWindow(_mActivity);
		showBackButton(R.mipmap.icon_black_back);
		setRightImage(R.mipmap.icon_play_menu, v -> {
			playMusicPopupWindow.showAsDropDown(v);
			playMusicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(AudioPlayer.get().getPlayMusic().getResource_music_id()) ? 1 : 0);
			playMusicPopupWindow.setOnItemClickListener(position -> {
				switch (position) {
					// Passes the track's resource id as music_id to the file list screen.
					case 1:     //打开文件列表
						Bundle bundle = new Bundle();
						bundle.putString("music_id", AudioPlayer.get().getPlayMusic().getResource_music_id());
						ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
						break;
					// Toggles the download. If the track is not downloaded, it is skipped when it
					// is already waiting or already stored; otherwise a waiting record is added
					// and the download started. If it is downloaded, its database row and cache
					// entry are deleted.
					case 2:     //下载音频

						// Below API 23, storage access is granted at install, so the flag starts
						// true; on newer versions a missing permission only starts a request, and
						// that tap does nothing more.
						boolean isHasStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							isHasStorage = XXPermissions.isHasPermission(_mActivity, Permission.Group.STORAGE);
							if (!isHasStorage) {
								showConfirmAppPermissions();
							}
						}

						if (isHasStorage) {
							if (!AppCache.get().checkDownMusicId(AudioPlayer.get().getPlayMusic().getResource_music_id())) {

								if (musicInfo == null) {
									ToastUtils.show(R.string.unable_to_download);
									break;
								}

								// Falls back to the cover path when the track has no image path.
								if (TextUtils.isEmpty(AudioPlayer.get().getPlayMusic().getImage_path())) {
									AudioPlayer.get().getPlayMusic().setImage_path(AudioPlayer.get().getPlayMusic().getCover_path());
								}

								List<WaitDownMusicInfo> localMusicList1 = WaitDownMusicInfoOperation.queryMusicList();
								List<DownMusicInfo> localMusicList2 = DownMusicInfoOperation.queryMusicList();

								boolean bWaitLoad = false;
								boolean bDownLoad = false;
								for (int i = 0; i < localMusicList1.size(); i++) {
									// When musicInfo has no resource id, the waiting-list check
									// never matches.
									if (musicInfo.getResource_music_id() != null) {
										if (localMusicList1.get(i).getResource_music_id().equals(musicInfo.getResource_music_id())) {
											bWaitLoad = true;
											break;
										}
									}
								}

								if (!bWaitLoad) {
									for (int i = 0; i < localMusicList2.size(); i++) {
										if (localMusicList2.get(i).getResource_music_id().equals(musicInfo.getResource_music_id())) {
											bDownLoad = true;
											break;
										}
									}

									if (!bDownLoad) {
										WaitDownMusicInfo app = new WaitDownMusicInfo();
										app.setId(musicInfo.getId());
										app.setResource_music_id(musicInfo.getResource_music_id());
										app.setName(musicInfo.getName());
										app.setMusic_path(musicInfo.getMusic_path());
										// The first banner image becomes the cover, and the same
										// image is copied into the playing track before the
										// download starts.
										app.setCoverFile(musicInfo.getImages_path().get(0));

										WaitDownMusicInfoOperation.addMusic(app);

										AudioPlayer.get().getPlayMusic().setImage_path(musicInfo.getImages_path().get(0));
										download(AudioPlayer.get().getPlayMusic());
									} else {
										ToastUtils.show("已下载!");
									}
								} else {
									ToastUtils.show("已经加入下载列表!");
								}
							} else {
								DownMusicInfoOperation.deleteMusic(AudioPlayer.get().getPlayMusic().getResource_music_id(), AudioPlayer.get().getPlayMusic().getName());
								AppCache.get().deleteDownMusic(AudioPlayer.get().getPlayMusic().getResource_music_id());
							}
						}
						break;
				}
			});
		});
	}

	/**
	 * Requests the storage permission group. When quick is true, the toast reports a permanent
	 * refusal and the app's permission settings page opens; otherwise only a failure toast
	 * appears.
	 */
	public void showConfirmAppPermissions() {
		XXPermissions.with(_mActivity)
				.permission(Permission.Group.STORAGE)
				.request(new OnPermission() {

					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						if (isAll) {
							ToastUtils.show("获取许可权成功");
						}
					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {
						if (quick) {
							ToastUtils.show("被永久拒绝授权，请手动授予许可权");
							XXPermissions.gotoPermissionSettings(_mActivity);
						} else {
							ToastUtils.show("获取许可权失败");
						}
					}
				});
	}

	/**
	 * Runs DownloadOnlineMusic with the argument "2". The progress dialog is shown on prepare
	 * unless it is already visible, and it is dismissed on success or failure with a matching
	 * toast.
	 */
	private void download(TemporaryMusicBean music) {
		new DownloadOnlineMusic(_mActivity, music, "2") {
			@Override
			public void onPrepare() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onExecuteSuccess(Void aVoid) {
				progressDialog.dismiss();
				ToastUtils.show(_mActivity.getString(R.string.now_download, music.getName()));
			}

			@Override
			public void onExecuteFail(Exception e) {
				progressDialog.dismiss();
				ToastUtils.show(R.string.unable_to_download);
			}
		}.execute();
	}

	/**
	 * 设置沉浸式状态栏
	 */
	@Override
	protected void immersionInit() {
		super.immersionInit();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.ac_music_paly;
	}

	@Override
	protected void EventBean(BaseEventBusBean baseEventBusBean) {

	}

	@Override
	protected void getBundleExtras(Bundle bundle) {

	}

	/**
	 * onClick事件 监听
	 */
	@Override
	public void onClick(View v) {
		// The transport buttons go to AudioPlayer, the list button opens the static playlist, and
		// the timer label opens the sleep-timer dialog.
		switch (v.getId()) {
			case R.id.iv_prev:
				AudioPlayer.get().prev();
				break;
			case R.id.iv_play:
				AudioPlayer.get().playPause();
				break;
			case R.id.iv_next:
				AudioPlayer.get().next();
				break;
			case R.id.iv_menu:
				ActivityGoUtils.getInstance().readyGo(_mActivity, StaticMusicListActive.class);
				break;
			case R.id.tv_timing:
				timerDialog();
				break;
		}
	}

	/**
	 * Activity onCreate完成后回调
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Renders the current track before subscribing, so the screen is filled even if no change
		// event arrives; the listener is removed in onDestroy.
		onChangeImpl(AudioPlayer.get().getPlayMusic());
		AudioPlayer.get().addOnPlayEventListener(this);
	}

	/**
	 * 进度条拖动进度改变
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == sb_progress) {
			// Refreshes the elapsed label at most once per second of bar movement, whether the
			// change comes from dragging or from onPublish. Example: with the last value at 61000,
			// 61800 is skipped and 62000 updates the label.
			if (Math.abs(progress - mLastProgress) >= DateUtils.SECOND_IN_MILLIS) {
				tv_current_time.setText(timeUtil.formatTime("mm:ss", progress));
				mLastProgress = progress;
			}
		}
	}

	/**
	 * 手指触摸进度条
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar == sb_progress) {
			isDraggingProgress = true;
		}
	}

	/**
	 * 手指触摸进度条离开
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == sb_progress) {
			isDraggingProgress = false;
			// Seeks only when the player is playing or paused; in any other state the bar snaps
			// back to 0.
			if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
				int progress = seekBar.getProgress();
				AudioPlayer.get().seekTo(progress);
			} else {
				seekBar.setProgress(0);
			}
		}
	}

	private TimeUtil timeUtil = new TimeUtil();
	/**
	 * Track length in milliseconds, written by the probe thread and read on the UI thread; it is 0
	 * when probing fails.
	 */
	int duration = 0;

	/**
	 * 显示歌曲数据
	 */
	private void onChangeImpl(TemporaryMusicBean music) {
		if (music == null)
			return;
		if (music != null || musicInfo == null) {
			getData();
		}

		setTitle(music.getName());
		tv_title.getPaint().setFakeBoldText(true);

		mTempMusicBean = music;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String fileName = FileUtils.getMp3FileName("", music.getName());
			String path = getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/DaGe/Music/";
			File file = new File(path + fileName);    //判断文件是否存在
			if (file.exists()) {
				getMusicDuration(path + fileName);
			} else {
				getMusicDuration(music.getMusic_path());
			}
		} else {
			if (music.getCacheMusicPath() != null) {
				getMusicDuration(music.getCacheMusicPath());
			} else {
				getMusicDuration(music.getMusic_path());
			}
		}

		sb_progress.setProgress((int) AudioPlayer.get().getAudioPosition());
		sb_progress.setSecondaryProgress(0);
		sb_progress.setMax(duration);
		mLastProgress = 0;
		tv_current_time.setText(R.string.play_time_start);
		tv_total_time.setText(timeUtil.formatTime("mm:ss", duration));
		// A preparing track counts as playing, so the button is already selected while it buffers.
		if ((AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing())) {
			iv_play.setSelected(true);
		} else {
			iv_play.setSelected(false);
		}
	}

	/**
	 * Shows the dialog and prepares a new MediaPlayer on a background thread, because prepare()
	 * blocks until the source is read. An IOException leaves duration at 0. After releasing the
	 * player, the UI thread marks the probe done, dismisses the dialog if the details are also
	 * loaded, and applies the duration.
	 */
	public void getMusicDuration(final String url) {
		isResLoadOver = false;
		if (progressDialog != null)
			progressDialog.show();
		new Thread(() -> {
			MediaPlayer player = null;
			try {
				player = new MediaPlayer();
				player.reset();
				Log.e(TAG, "path=" + url);
				player.setDataSource(url);
				player.prepare();
				duration = player.getDuration();
			} catch (IOException E) {
				E.printStackTrace();
				duration = 0;
			}
			player.release();
			_mActivity.runOnUiThread(() -> {
				isResLoadOver = true;
				if (isResLoadOver && isDataLoadOver) {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				sb_progress.setMax(duration);
				tv_total_time.setText(timeUtil.formatTime("mm:ss", duration));
			});
		}).start();
	}

	/**
	 * 音乐切换
	 */
	@Override
	public void onChange(TemporaryMusicBean music) {
		// Player callback for a track switch; it reruns the full refresh.
		onChangeImpl(music);
	}

	/**
	 * 歌曲开始播放
	 */
	@Override
	public void onPlayerStart() {
		iv_play.setSelected(true);
	}

	/**
	 * 歌曲暂停播放
	 */
	@Override
	public void onPlayerPause() {
		iv_play.setSelected(false);
	}

	/**
	 * 歌曲正在播放
	 */
	@Override
	public void onPublish(int progress) {
		// Skipped while the finger is on the bar, so playback updates do not fight the drag.
		if (!isDraggingProgress) {
			sb_progress.setProgress(progress);
		}
	}

	/**
	 * 歌曲加载进度
	 */
	@Override
	public void onBufferingUpdate(int percent) {
		// Converts a percentage to bar units; with max 200000 and 45%, the secondary progress is
		// 90000.
		sb_progress.setSecondaryProgress(sb_progress.getMax() * percent / 100);
	}

	/**
	 * 界面销毁
	 */
	@Override
	public void onDestroy() {
		// Undoes every registration made in onActivityCreated and listenerEvent, and stops the
		// request queue's dispatchers.
		AudioPlayer.get().removeOnPlayEventListener(this);
		QuitTimer.get().setOnTimerListener(null);
		InterfaceManage.getInstance().removeClearMusicInterfaces(clearMusicInterface);
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	// 定时关闭
	private void timerDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_mActivity);
		alertDialog
				.setItems(_mActivity.getResources().getStringArray(R.array.timer_text), (dialogInterface, position) -> {
					// The chosen position indexes the parallel timer_int array, which gives the
					// minutes for that label in timer_text.
					int select = _mActivity.getResources().getIntArray(R.array.timer_int)[position];
					startTimer(select);
				}).show();
	}

	// 开始定时
	private void startTimer(int minute) {
		// Minutes become milliseconds, so 30 gives 1800000. A value of 0 or less shows the cancel
		// toast and clears the label, and the listener is registered again afterwards.
		QuitTimer.get().start(minute * 60 * 1000);
		if (minute > 0) {
			ToastUtils.show(_mActivity.getString(R.string.timer_set, String.valueOf(minute)));
		} else {
			ToastUtils.show(R.string.timer_cancel);
			tv_timing.setText("");
		}
		QuitTimer.get().setOnTimerListener(this);
	}

	/**
	 * 定时关闭事件
	 */
	@Override
	public void onTimer(long remain) {
		// The label is cleared once one second or less remains; otherwise the remaining time is
		// shown as mm:ss.
		if (remain <= 1000)
			tv_timing.setText("");
		else {
			tv_timing.setText(remain == 0 ? "0" : timeUtil.formatTime("mm:ss", remain));
		}
	}


	/**
	 * Only ACTION_UP changes this flag.
	 */
	private boolean open = false;        // 标记位，标记上拉框是否完全弹出

	@Override
	protected void initLogic() {

	}

	@Override
	public int getToolBarResId() {
		return R.layout.layout_common_toolbar;
	}

	@Override
	public boolean openEventBus() {
		return true;
	}

	@Override
	public boolean showToolBar() {
		return true;
	}

	@Override
	public void OnBannerClick(int position) {
		// Copies every image path and opens the large-image viewer at the tapped position.
		Log.e(TAG, "image_path=" + musicInfo.getImages_path().get(position));
		ArrayList<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < musicInfo.getImages_path().size(); i++) {
			imageUrls.add(musicInfo.getImages_path().get(i));
		}
		Intent intent = new Intent(getActivity(), BannerBigPicActivity.class);
		intent.putStringArrayListExtra("imageUrls", imageUrls);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void initPresenter() {

	}
}
