/*
 * Lists the messages from Global.gMessageList whose per-message block setting is true and lets the
 * user unblock, sort and filter them. InitView binds the adapter to mMessageList, then RefreshPage
 * rebuilds that list, computing each entry's distance and in-range flag, and RefreshListView sorts
 * it by the sort label text and mOrderBy. The sort dialog, filter dialog, order toggle and unblock
 * confirmation each feed back into one of these two methods. Because the adapter holds the same
 * list object, clearing and refilling it shows up in the grid after notifyDataSetChanged.
 */
package com.selnerio.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerio.R;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.dialogs.FilterByDialog;
import com.selnerio.dialogs.SortByDialog;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.selnerio.structures.MessageInfo;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockedListActivity extends BaseFragmentActivity implements OnClickListener {

	private GridView mGridView = null;
	private TextView mTxtNoData = null;
	private GridAdapter mGridAdapter = null;

	/**
	 * Shared with the adapter by reference; RefreshPage clears and refills it rather than
	 * replacing it.
	 */
	private List<MessageInfo> mMessageList = new ArrayList<MessageInfo>();

	// mFilterBy: 0 = all, 1 = only mine
	private int mFilterBy = 0, mOrderBy = Global.ORDER_BY_ASC;
	/**
	 * Set while the order icon rotates, so taps during the 500 ms animation are ignored.
	 */
	private boolean mIsAnimation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blocked_list);

		CommonInit();
	}
	
	@Override
	public void InitView() {

		findViewById(R.id.txtBack).setOnClickListener(this);
		findViewById(R.id.imgOrderBy).setOnClickListener(this);
		findViewById(R.id.txtSortBy).setOnClickListener(this);
		// This label is both the filter toggle and the count display.
		findViewById(R.id.txtNumberOfAirstickies).setOnClickListener(this);
		((TextView)findViewById(R.id.txtSortBy)).setText(Global.SORT_BY_DATE);

		mGridView = (GridView)findViewById(R.id.gridView);
		mTxtNoData = (TextView)findViewById(R.id.txtNoData);

		mGridAdapter = new GridAdapter();
		// The adapter gets its list before RefreshPage runs, so getCount never sees a null list.
		mGridAdapter.setListData(mMessageList);
		mGridView.setAdapter(mGridAdapter);

		RefreshPage();
	}

	/**
	 * Chooses the comparator from the visible sort label rather than a stored field, so the label
	 * must equal one of the Global SORT_BY constants; any other text leaves the order as it is.
	 * Descending uses the reversed comparator, and the sort is done in place.
	 */
	private void RefreshListView() {

		String strSortBy = ((TextView)findViewById(R.id.txtSortBy)).getText().toString();

		if(strSortBy.equals(Global.SORT_BY_DISTANCE)) {

			if(mOrderBy == Global.ORDER_BY_ASC) {

				Collections.sort(mMessageList, Utils.DistanceComparator);

			} else if(mOrderBy == Global.ORDER_BY_DESC) {

				Collections.sort(mMessageList, Collections.reverseOrder(Utils.DistanceComparator));
			}

		} else if(strSortBy.equals(Global.SORT_BY_DATE)) {

			if(mOrderBy == Global.ORDER_BY_ASC) {

				Collections.sort(mMessageList, Utils.DateComparator);

			} else if(mOrderBy == Global.ORDER_BY_DESC) {

				Collections.sort(mMessageList, Collections.reverseOrder(Utils.DateComparator));
			}

		} else if(strSortBy.equals(Global.SORT_BY_POPULAR)) {

			if(mOrderBy == Global.ORDER_BY_ASC) {

				Collections.sort(mMessageList, Utils.PopularComparator);

			} else if(mOrderBy == Global.ORDER_BY_DESC) {

				Collections.sort(mMessageList, Collections.reverseOrder(Utils.PopularComparator));
			}
		}

		// Sets the same list object the adapter already holds, then redraws.
		mGridAdapter.setListData(mMessageList);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps only entries whose block preference is true and, with filter 1, only those whose
	 * nUserIdx equals gMyUserIdx. Each kept entry's distance fields are reset first and filled
	 * only when both the own location and the message coordinates are known.
	 */
	private void RefreshPage() {

		LatLng myLatLng = Utils.GetMyLocation(mContext);

		mMessageList.clear();

		for(MessageInfo messageInfo : Global.gMessageList) {

			// The preference key is the format string filled with the message index, so each
			// message has its own flag.
			if(Utils.getBooleanSetting(mContext, String.format(Global.PREF_IS_BLOCK_MESSAGE, messageInfo.nIdx)) == false) continue;
			if(mFilterBy == 1 && messageInfo.nUserIdx != Global.gMyUserIdx) continue;

			// These are the same MessageInfo instances held in Global.gMessageList, so resetting
			// here stops values from an earlier pass or another screen lingering.
			messageInfo.bIsInRange = false;
			messageInfo.nDistance = Double.MAX_VALUE;
			messageInfo.strDistance = "Unknown";

			if (myLatLng != null && messageInfo.nMessageLatitude != Global.DEFAULT_DOUBLE && messageInfo.nMessageLongitude != Global.DEFAULT_DOUBLE) {
				messageInfo.nDistance = Utils.GetDistance(myLatLng.latitude, myLatLng.longitude, messageInfo.nMessageLatitude, messageInfo.nMessageLongitude);
				messageInfo.strDistance = Utils.GetFormattedDistance(messageInfo.nDistance);

				// The test is <=, so a distance exactly equal to DEFAULT_RANGE still counts as in
				// range.
				if (messageInfo.nDistance <= Global.DEFAULT_RANGE) {
					messageInfo.bIsInRange = true;
				}
			}

			mMessageList.add(messageInfo);
		}
		
		if(mMessageList.size() > 0) {
			
			mGridView.setVisibility(View.VISIBLE);
			mTxtNoData.setVisibility(View.GONE);

			mGridAdapter.notifyDataSetChanged();
			// Sorting happens after the first notify, and RefreshListView notifies again once
			// sorted.
			RefreshListView();
			
		} else {
			
			// With no entries the grid is hidden and not notified, and the count below reads "0
			// Airstickies".
			mGridView.setVisibility(View.GONE);
			mTxtNoData.setVisibility(View.VISIBLE);
		}

		((TextView)findViewById(R.id.txtNumberOfAirstickies)).setText(String.format("%d Airstickies", mMessageList.size()));
	}

	/**
	 * Passes the message index as an extra and uses the slide-in animation pair.
	 */
	private void gotoMessageDetailActivity(final int nMessageIdx) {

		Intent intent = new Intent(BlockedListActivity.this, MessageDetailActivity.class);
		intent.putExtra(Global.EXTRA_MESSAGE_INDEX, nMessageIdx);
		startActivityForResult(intent, Global.RESULT_MESSAGE_DETAIL);
		overridePendingTransition(R.anim.start1, R.anim.start2);
	}
	
	/**
	 * After the dialog closes with return code 1, the entered text is compared with the message's
	 * stored password; a mismatch only prints a debug message.
	 */
	private void showInputPasswordDialog(final MessageInfo info) {

		mCommonDlg = new CommonDialog(BlockedListActivity.this);
		mCommonDlg.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				if(mCommonDlg.mReturnCode == 1) {

					if(info.strMessagePassword.equals(mCommonDlg.mStrPassword) == true) {

						gotoMessageDetailActivity(info.nIdx);

					} else {

						Utils.printDebug(mContext, "Invalid password.");
					}
				}

			}
		});

		mCommonDlg.show();
		mCommonDlg.startPassword(false);
	}
	
	/**
	 * On confirmation the message's block flag is cleared and the page rebuilt, so the entry drops
	 * out of this list.
	 */
	private void UnblockMessage(final int nMessageIdx) {

		String strLargeMessage = "Are you sure you want to send this Selnerio back to the List?";
		String strSmallMessage = "(If you change your mind you can ignore it later)";

		mCommonDlg = new CommonDialog(BlockedListActivity.this);
		mCommonDlg.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				if(mCommonDlg.mReturnCode == 1) {

					Utils.setBooleanSetting(mContext, String.format(Global.PREF_IS_BLOCK_MESSAGE, nMessageIdx), false);

					RefreshPage();
				}

			}
		});

		mCommonDlg.show();
		mCommonDlg.setConfirmMessage(strLargeMessage, strSmallMessage, R.drawable.icon_dialog_alert);
	}

	/**
	 * Flips mOrderBy and swaps the icon at once, but re-sorts only when the rotation ends.
	 * Example: from DESC the icon becomes icon_order_desc and mOrderBy becomes ASC.
	 */
	private void SetOrderBy() {

		if(mIsAnimation == true) return;

		mIsAnimation = true;

		if(mOrderBy == Global.ORDER_BY_DESC) {

			findViewById(R.id.imgOrderBy).setBackgroundResource(R.drawable.icon_order_desc);
			mOrderBy = Global.ORDER_BY_ASC;

		} else {

			findViewById(R.id.imgOrderBy).setBackgroundResource(R.drawable.icon_order_asc);
			mOrderBy = Global.ORDER_BY_DESC;
		}

		RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {}
				
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {

				mIsAnimation = false;
				RefreshListView();
			}
		});

		anim.setDuration(500);
		// setFillAfter leaves the icon turned 180 degrees; each new run starts again from 0.
		anim.setFillAfter(true);
		findViewById(R.id.imgOrderBy).startAnimation(anim);
	}

	/**
	 * Seeds the dialog with the current label; on confirm the label takes the chosen value, which
	 * RefreshListView then reads.
	 */
	private void showSortByList() {

		final SortByDialog dlg = new SortByDialog(this);
		dlg.mStrSortBy = ((TextView)findViewById(R.id.txtSortBy)).getText().toString();
		dlg.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				if(dlg.mReturnCode == 1) {

					((TextView)findViewById(R.id.txtSortBy)).setText(dlg.mStrSortBy);
					RefreshListView();
				}

			}
		});

		dlg.show();
	}

	/**
	 * On confirm the filter is simply toggled (0 becomes 1, 1 becomes 0); the dialog's mFilterBy
	 * is handed in but not read back.
	 */
	private void showAllMyList() {

		final FilterByDialog dlg = new FilterByDialog(this);
		dlg.mFilterBy = mFilterBy;
		dlg.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				if(dlg.mReturnCode == 1) {

					mFilterBy = 1 - mFilterBy;

					SetAllMyIcon();
					RefreshPage();
				}
			}
		});

		dlg.show();
	}

	/**
	 * Keeps the label's icon in step with mFilterBy: 0 shows the all icon, anything else the mine
	 * icon.
	 */
	private void SetAllMyIcon() {

		if(mFilterBy == 0) {

			((TextView)findViewById(R.id.txtNumberOfAirstickies)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_airstickies, 0, 0, 0);

		} else {

			((TextView)findViewById(R.id.txtNumberOfAirstickies)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_my_airstickies, 0, 0, 0);
		}
	}

	@Override
	public void activityFinish() {
		
		// RESULT_OK is returned whether or not anything was unblocked.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	public void onClick(View v) {

		switch(v.getId()) {
		  case R.id.txtBack:
			  activityFinish();
			  break;
		  case R.id.txtNumberOfAirstickies:
			  showAllMyList();
			  break;
		  case R.id.txtSortBy:
			  showSortByList();
			  break;
		  case R.id.imgOrderBy:
			  SetOrderBy();
			  break;
		}
	}

	/**
	 * getItem and getItemId both return the position; getView reads messageList directly.
	 */
	private class GridAdapter extends BaseAdapter {

		private List<MessageInfo> messageList;

		public int getCount() {
			return messageList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public void setListData(final List<MessageInfo> messageList) {
			this.messageList = messageList;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;

			// Positions past the list end return the recycled view unbound.
			if(position < getCount()) {

				final MessageInfo info = messageList.get(position);

				// New rows cache their child views in a holder stored as the tag; recycled rows
				// read it back.
				if (convertView == null) {
					v = getLayoutInflater().inflate(R.layout.row_blocked_message, parent, false);

					holder = new ViewHolder();
					holder.layoutMain = (LinearLayout)v.findViewById(R.id.layoutMain);
					holder.layoutMessage = (LinearLayout)v.findViewById(R.id.layoutMessage);
					holder.txtMessageTitle = (TextView)v.findViewById(R.id.txtMessageTitle);
					holder.txtDistance = (TextView)v.findViewById(R.id.txtDistance);
					holder.txtRegDate = (TextView)v.findViewById(R.id.txtRegDate);
					holder.txtLikes = (TextView)v.findViewById(R.id.txtLikes);
					holder.txtComments = (TextView)v.findViewById(R.id.txtComments);
					holder.imgPassword = (ImageView)v.findViewById(R.id.imgPassword);
					holder.imgUnblock = (ImageView)v.findViewById(R.id.imgUnblock);
					v.setTag(holder);

				} else {

					holder = (ViewHolder)v.getTag();
				}

				// A failure while binding is logged, and the click listeners below are still
				// attached.
				try {

					if(info.bIsInRange == true) {

						holder.layoutMain.setBackgroundResource(R.drawable.img_table_back);

					} else {

						holder.layoutMain.setBackgroundResource(R.drawable.img_table_disabled_back);
					}
					// An empty password string means the message is open; any other value shows
					// the lock icon.
					if(info.strMessagePassword.equals("") == false) {

						holder.imgPassword.setVisibility(View.VISIBLE);

					} else {

						holder.imgPassword.setVisibility(View.GONE);
					}
					if(info.bAllowComment == true) {

						holder.txtComments.setText(String.valueOf(info.nCommentCnt));
						holder.txtComments.setVisibility(View.VISIBLE);

					} else {

						holder.txtComments.setVisibility(View.GONE);
					}

					holder.txtMessageTitle.setText(info.strMessageTitle);
					holder.txtDistance.setText(info.strDistance);
					holder.txtRegDate.setText(Utils.ConvertLocalTime(info.strRegDate));
					holder.txtLikes.setText(String.valueOf(info.nLikeCnt));

				} catch (Exception e) {

					e.printStackTrace();
				}

				// Listeners are attached on every bind, so a recycled row acts on the message now
				// at its position.
				holder.imgUnblock.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						UnblockMessage(info.nIdx);
					}
				});

				holder.layoutMessage.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// Rows out of range ignore taps on the message area; an open message goes
						// straight to detail, a locked one asks for the password.
						if(info.bIsInRange == true) {

							if(info.strMessagePassword.equals("") == true) {

								gotoMessageDetailActivity(info.nIdx);

							} else {

								showInputPasswordDialog(info);
							}
						}
					}
				});
				
				// A tap elsewhere on the row also asks to unblock; the message area's own listener
				// takes taps there.
				v.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						UnblockMessage(info.nIdx);
					}
				});
			}

			return v;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public LinearLayout layoutMain;
			public LinearLayout layoutMessage;
			public TextView txtMessageTitle;
			public TextView txtDistance;
			public TextView txtRegDate;
			public TextView txtLikes;
			public TextView txtComments;
			public ImageView imgPassword;
			public ImageView imgUnblock;
		}
	}
}
