/*
 * Renders a chat thread: each ChatMessage fills one chat_item row, whose left or right half is
 * shown by where the message came from and whose bubble holds text or an image by its format.
 * Images are square at a quarter of the width given to the constructor; right-side images are
 * decoded from a local file path, left-side ones are loaded through BitmapManager, and tapping
 * either opens a viewer. addChatMessageList swaps in a whole new list and refreshes.
 */
package com.fenlazo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.bean.ChatMessage;
import com.fenlazo.ui.R;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.widget.ImageLocalDialog;

import java.util.ArrayList;

public class ChatListAdapter extends MyAdapter {

	private ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();
	/**
	 * Width from which the image size is derived in getView.
	 */
	private int w;
	private BitmapManager bmpManager;
	private LayoutInflater mInflater;

	public ChatListAdapter(Activity context, int w) {
		super(context);
		this.mList.clear();
		this.w = w;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		// Indexes mList directly, so a position at or past getCount throws.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage item = getItem(position);
		if (convertView == null) {

			ChatHolder holder = new ChatHolder();
			convertView = mInflater.inflate(R.layout.chat_item, null);
			holder.left = (TextView) convertView.findViewById(R.id.chat_left_word);
			holder.leftImg = (ImageView) convertView.findViewById(R.id.chat_left_img);
			holder.right = (TextView) convertView.findViewById(R.id.chat_right_word);
			holder.rightImg = (ImageView) convertView.findViewById(R.id.chat_right_img);
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.chat_left);
			holder.rigthLayout = (LinearLayout) convertView.findViewById(R.id.chat_right);
			convertView.setTag(holder);
		}
		ChatHolder holder = (ChatHolder) convertView.getTag();

		// fromWhere 0 puts the message on the right and hides the left half; every other value
		// uses the left.
		if (item.getFromWhere() == 0) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rigthLayout.setVisibility(View.VISIBLE);

			// On the right, format 0 is text and format 1 is an image path.
			if (item.getFormat() == 0) {
				holder.right.setText(item.getContent());
				holder.right.setVisibility(View.VISIBLE);
				holder.rightImg.setVisibility(View.GONE);

			} else if (item.getFormat() == 1) { // 图片路径
				holder.right.setVisibility(View.GONE);
				holder.rightImg.setVisibility(View.VISIBLE);

				// 根据父窗体宽度大小决定图片缩放大小
				LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
						w / 4, w / 4);
				holder.rightImg.setLayoutParams(rightParams);
				holder.rightImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (StringUnit.isEmpty(item.getContent())) {
					holder.rightImg.setImageResource(R.drawable.imgclick);
				} else {
					// Non-empty content is read as a local file path and decoded synchronously
					// during binding.
					Bitmap bmp = BitmapFactory.decodeFile(item.getContent());
					holder.rightImg.setImageBitmap(bmp);
				}
				holder.rightImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The viewer receives the same local path under the filePath key.
						Intent intent = new Intent(mContext,ImageLocalDialog.class);
						intent.putExtra("filePath", item.getContent());
						mContext.startActivity(intent);
					}
				});
			}
		} else {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rigthLayout.setVisibility(View.GONE);

			// On the left, any format other than 1 falls through to the text branch.
			if (item.getFormat() == 1) {
				holder.left.setVisibility(View.GONE);
				holder.leftImg.setVisibility(View.VISIBLE);
				// 根据父窗体宽度大小决定图片缩放大小
				LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
						w / 4, w / 4);
				holder.leftImg.setLayoutParams(leftParams);
				holder.leftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (StringUnit.isEmpty(item.getContent())) {
					holder.leftImg.setImageResource(R.drawable.nopic);
				} else {
					// Left images go through BitmapManager, set up in the constructor with the
					// nopic bitmap, instead of being decoded here.
					bmpManager.loadCorPic(mContext, item.getContent(),
							holder.leftImg);
				}

				holder.leftImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Left images open in the zoom dialog from CommonUnit, while right images
						// open ImageLocalDialog.
						CommonUnit.showImageZoomDialog(mContext, item.getContent());
					}
				});
			} else {
				holder.leftImg.setVisibility(View.GONE);
				holder.left.setVisibility(View.VISIBLE);
				holder.left.setText(item.getContent());
			}
		}
		return convertView;
	}

	public void addChatMessageList(ArrayList<ChatMessage> list) {
		// A null or empty list keeps the current messages and skips the refresh.
		if (list == null || list.size() == 0)
			return;
		// The caller's list is kept by reference rather than copied, so later changes to it show
		// after the next notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	class ChatHolder {
		LinearLayout rigthLayout,leftLayout;// 左右区域
		TextView left,right;// 文字
		ImageView leftImg,rightImg;// 图片
	}
}
