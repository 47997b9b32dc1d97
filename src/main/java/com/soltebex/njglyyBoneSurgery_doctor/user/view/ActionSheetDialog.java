/*
 * Builds a list dialog of tappable text rows that sits at the bottom of the screen. Calls must run
 * in this order: the constructor, then buildView, then setCancelable, setCanceledOnTouchOutside or
 * addItem, then show. buildView creates the dialog that the setters use, and addItem only queues
 * SheetItem entries. show turns that queue into TextViews inside the scroll area and then displays
 * the dialog. Tapping a row passes the row's 1-based position to that row's listener and closes
 * the dialog; tapping the cancel text only closes it.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltebex.njglyyBoneSurgery_doctor.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	private List<SheetItem> sheetItems;
	private Display display;
	/**
	 * Chooses the background set in addItemViews: false gives top, middle and bottom shapes, and
	 * true gives the middle shape to every row except the last.
	 */
	private boolean bottomStyle = false;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept so buildView can size the sheet to the screen width and addItemViews
		// can cap the list at half the screen height.
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * @param cancelable
	 *            是否可以取消
	 * @return
	 */
	public ActionSheetDialog setCancelable(boolean cancelable) {
		// buildView must have run first, because the dialog is only created there.
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * @param cancelable
	 *            设置点击除外取消
	 * @return
	 */
	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public ActionSheetDialog buildView() {

		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_actionsheet, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		// The cancel row only dismisses the dialog and calls no item listener.
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with x and y set to zero pins the sheet to the bottom-left corner,
		// and the minimum width set above makes it span the full screen width.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		return this;
	}

	/**
	 * @param strItem
	 *            条目名称
	 * @param color
	 *            条目字体颜色，设置null则默认蓝色
	 * @param listener
	 */
	public ActionSheetDialog addItem(String strItem,
			SheetItemColor color, OnSheetItemClickListener listener) {
		// The list is created lazily, so sheetItems stays null until the first addItem call, and
		// addItemViews treats null as nothing to draw.
		if (sheetItems == null) {
			sheetItems = new ArrayList<SheetItem>();
		}
		sheetItems.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 设置条目布局
	 */
	private void addItemViews() {
		if (sheetItems == null || sheetItems.size() <= 0) {
			return;
		}

		int size = sheetItems.size();

		// 添加条目过多的时候控制高度
		if (size >= 7) {
			// From seven rows up, the scroll area is fixed at half the display height so the
			// remaining rows scroll, e.g. 960 px on a screen 1920 px tall.
			LayoutParams params = (LayoutParams) sLayout_content
					.getLayoutParams();
			params.height = display.getHeight() / 2;
			sLayout_content.setLayoutParams(params);
		}

		// 循环添加条目
		for (int i = 1; i <= size; i++) {
			final int index = i;
			SheetItem sheetItem = sheetItems.get(i - 1);
			String strItem = sheetItem.text;
			SheetItemColor color = sheetItem.color;
			final OnSheetItemClickListener listener = sheetItem.listener;

			TextView textView = new TextView(context);
			textView.setText(strItem);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);

			// 背景图片
			if (size == 1) {
				if (bottomStyle) {
					// 底部弹窗样式
					textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				} else {
					// 普通弹窗样式
					textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
				}
			} else {
				if (bottomStyle) {
					// 底部弹窗样式
					if (i >= 1 && i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				} else {
					// 普通弹窗样式
					if (i == 1) {
						textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
					} else if (i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				}
			}

			// 字体颜色
			if (color == null) {
				textView.setTextColor(Color.parseColor(SheetItemColor.Blue
						.getName()));
			} else {
				textView.setTextColor(Color.parseColor(color.getName()));
			}

			// 高度
			float scale = context.getResources().getDisplayMetrics().density;
			// Converts 45 dp to pixels, rounded to nearest: at density 2.0 this is 45 × 2 + 0.5 =
			// 90.5, which truncates to 90 px.
			int height = (int) (45 * scale + 0.5f);
			textView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, height));

			// 点击事件
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The item's listener runs before the dialog is dismissed.
					listener.onItemClick(index);
					dialog.dismiss();
				}
			});

			lLayout_content.addView(textView);
		}
	}

	public void show() {
		// Rows are built here and not in addItem, so every item added before show appears, and the
		// seven-row height rule sees the final count.
		addItemViews();
		dialog.show();
	}

	/**
	 * 字体颜色
	 *
	 */
	public enum SheetItemColor {
		/**
		 * Colors are stored as hex strings and parsed with Color.parseColor when the rows are
		 * built.
		 */
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Enum constants are shared, so changing a name here affects every dialog that uses that
		 * color from then on.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 条目设置{标题，字体颜色，点击事件}
	 *
	 */
	public class SheetItem {
		String text;
		SheetItemColor color;
		OnSheetItemClickListener listener;


		public SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
	}

	/**
	 * 条目点击事件接口
	 *
	 */
	public interface OnSheetItemClickListener {
		void onItemClick(int which);
	}
}
