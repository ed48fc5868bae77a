/*
 * Shows a draggable floating overlay window holding a danmaku (scrolling comment) view, built once
 * per process through a double-checked singleton. The constructor sets up the window parameters,
 * inflates the layout, hands the danmaku view to a DanmuControl and wires three buttons to show
 * the content, hide it and replay the stored list. setData stores a list and feeds it to the
 * control, and refreshDanmuList replays that stored list. show attaches the view to the
 * WindowManager and hide detaches it, while touches on the container drag the window by changing
 * its x and y offsets.
 */
package dalbelor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.lifer.R;

import danmudemo.danmu.DanmuControl;
import danmudemo.model.Danmu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

public class ADToast implements View.OnTouchListener{
	//单例 获取实例代码
	private volatile static ADToast uniqueInstance;
	static Context mContext;// 保存上下文环境
	WindowManager mWM;// 需要使用WindowManager类对象完成添加
	WindowManager.LayoutParams params;// 需要进行一些ering参数的设定
	View mView;// 布局文件
	//弹幕相关
	private DanmuControl mDanmuControl;// 保存全局Context，控制弹幕insrt;del;visibility;data
	private IDanmakuView mDanmakuView;// 需要进行一些ering参数的设定
	RelativeLayout danmakuViewOnTouchRelativeLayout;// 对IDanmakuView的touch事件监听
	TextView openDanmuView;
	ImageView closeDanmuImage, refreshDanmuImage;// 刷新弹幕列表数据
	//屏幕显示Y轴顶部减去状态栏高度
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private int statusBarHeight;// 屏幕顶部状态栏的高度
	//弹幕列表数据
	List<Danmu> danmuList = new ArrayList<Danmu>();
	
	// 将构造函数私有化，外界不能再new
	private ADToast(Context context)
	{
		mContext = context;
		mDanmuControl = new DanmuControl(mContext);//初始化上下文环境
		// Must run after mContext is assigned, because getStatusBarHeight reads resources through
		// mContext.
		statusBarHeight = getStatusBarHeight();
		
		params = new WindowManager.LayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;// 设置宽高
		params.width = LayoutParams.MATCH_PARENT;// 设置宽高
		params.format = PixelFormat.TRANSLUCENT;// view的背景为透明色
		params.windowAnimations = R.style.anim_view;// 设置动画
		params.type = LayoutParams.TYPE_PHONE;
		// LEFT|TOP gravity makes params.x and params.y offsets from the top-left corner, which is
		// what updateViewPosition writes.
		params.gravity = Gravity.LEFT | Gravity.TOP;// 设置中心点
		params.setTitle("Toast");
		// Not focusable, so key input stays with the window below; not touch-modal, so touches
		// outside this window pass through to it.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;// 不获取焦点 能获取触摸外部事件

		// 调用系统服务Windowmanager
		mWM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.danmu_layout, null);// 生成布局文件Layout

		mDanmakuView = (IDanmakuView) mView
				.findViewById(R.id.danmakuView);// 获取IDanmakuView 弹幕控件是继承SurfaceView
		// setData and refreshDanmuList both go through mDanmuControl, so it needs this view before
		// they are called.
		mDanmuControl.setDanmakuView(mDanmakuView);// 设置弹幕上下文以方便控制

		danmakuViewOnTouchRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.danmakuViewOnTouchRelativeLayout);// maindanmuby_layout的父布局，监听touch事件以方便view shanggouid
		danmakuViewOnTouchRelativeLayout.setOnTouchListener(this);
		// 查找到maindanmuby_layout布局的button
		openDanmuView = (TextView) mView.findViewById(R.id.openDanmuView);
		openDanmuView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setmDanmuVisible();
			}
		});
		closeDanmuImage = (ImageView) mView.findViewById(R.id.closeDanmuImage);
		closeDanmuImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setmDanmugone();
			}
		});
		refreshDanmuImage = (ImageView) mView
				.findViewById(R.id.refreshDanmuImage);
		refreshDanmuImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				refreshDanmuList();// 刷新弹幕
			}
		});
	}

//------------------单例类方法区---------------------------------------------------------------
	public static ADToast getInstance(Context context) {
		// Only the first caller's context is used; later calls return the existing instance and
		// ignore their argument. volatile lets this unlocked check see a fully built instance, and
		// the second check inside the lock stops two threads that both passed this one from each
		// creating an instance.
		if (uniqueInstance == null) {// 第一次检查
			synchronized (ADToast.class) {
				if (uniqueInstance == null) {// 第二次检查
					uniqueInstance = new ADToast(context);// 创建类实例
				}
			}
		}
		return uniqueInstance;
	}
	// 弹幕不显示
	public void setmDanmugone() {
		mView.setVisibility(View.GONE);
	}
	// 弹幕显示
	public void setmDanmuVisible() {
		mView.setVisibility(View.VISIBLE);
	}
	// 弹幕获取数据,保存数据到， 重新添加弹幕数据
	public void setData(List<Danmu> danmus) {
		// Stores the caller's list by reference, so refreshDanmuList replays this same list
		// object, including any later changes the caller makes to it.
		danmuList = danmus;
		mDanmuControl.setData(danmus);
		mDanmuControl.addDanmuList(danmus);
	}
	//获得danmuList中的数据
	public List<Danmu> getData(){
		return danmuList;
	}
	
	// 弹幕获取数据,保存数据到
	public void setData() {
		// Builds six fixed sample entries in shuffled order and adds them only to the control;
		// danmuList is left unchanged, so a refresh does not replay them.
		List<Danmu> danmus = new ArrayList<Danmu>();

		Danmu d = new Danmu(0, 1, "Like",
				R.drawable.ic_launcher, "");
		Danmu d1 = new Danmu(0, 2, "Comment",
				R.drawable.ic_launcher, "你有东西没完成");
		Danmu d41 = new Danmu(0, 3, "Like",
				R.drawable.ic_launcher, "");
		Danmu d42 = new Danmu(0, 1, "Comment",
				R.drawable.ic_launcher, "记得买苹果");
		Danmu d43 = new Danmu(0, 2, "Like",
				R.drawable.ic_launcher, "");
		Danmu d44 = new Danmu(0, 3, "Comment",
				R.drawable.ic_launcher, "记得下载优记APP");

		danmus.add(d);
		danmus.add(d1);
		danmus.add(d41);
		danmus.add(d42);
		danmus.add(d43);
		danmus.add(d44);
		Collections.shuffle(danmus);// 打乱list排列顺序
		mDanmuControl.addDanmuList(danmus);
	}

	// 弹幕 刷新弹幕
	public void refreshDanmuList() {
		mDanmuControl.setData(danmuList);//重新加入数据
		mDanmuControl.addDanmuList(danmuList);
	}

	//------------------弹幕控制类---------------------------------------------------------------

	public void show() {
		// Adding an already attached view fails, so it is removed first; calling show again
		// re-adds it with the current params.
		if (mView.getParent() != null) {
			mWM.removeView(mView);
		}
		mWM.addView(mView, params);
	}

	public void hide() {
		// Only an attached view can be removed, as in show().
		if (mView.getParent() != null) {
			mWM.removeView(mView);
		}
	}

	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		params.x = (int) (x - mTouchStartX);// 相对于屏幕左上角的x坐标
		params.y = (int) (y - mTouchStartY);// 相对于屏幕左上角的y坐标
		mWM.updateViewLayout(mView, params); // 刷新显示
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mDanmakuView) {// 避免点击弹幕控件
			return false;
		}

		x = event.getRawX();
		// Raw y is measured from the top of the screen, status bar included, while the window's y
		// starts below it. Example: raw y 500, bar 75 and press y 20 give params.y 405.
		y = event.getRawY() - statusBarHeight;// 需要减去状态栏的高度
		Log.i("currP", "currX" + x + "====currY" + y);// 显示绝对参数
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Saved only on ACTION_DOWN, so every later MOVE and UP is placed relative to the
			// point first pressed.
			mTouchStartX = event.getX();// 相对于View左上角的x坐标
			mTouchStartY = event.getY();// 相对于View左上角的y坐标
			Log.i("startP", "startX" + mTouchStartX + "====startY"
					+ mTouchStartY);// 显示相对参数
			break;

		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;

		case MotionEvent.ACTION_UP:
			updateViewPosition();
			break;
		}
		// Returning true consumes the gesture, so the following MOVE and UP events keep arriving
		// here.
		return true;
	}

	private int getStatusBarHeight() {
		// 75 px is kept when the reflective lookup below throws.
		int statusBarHeight = 75;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection; any
			// exception is printed and the fallback is returned.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = mContext.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
