/*
 * Shows a grid of messages taken from Global.gMessageList, filtered by the typed title keyword, an
 * all/mine switch, per-message block settings and an optional in-range check, then sorted by the
 * chosen key and direction. Every edit of the keyword box calls RefreshPage, which rebuilds
 * mMessageList, sets distance and in-range fields on each kept MessageInfo, and hands off to
 * RefreshListView to sort and redraw. The adapter holds the same list object, so both methods
 * change the grid in place. Row taps open the detail screen, through a password dialog when
 * needed. Dialogs for sort key, filter and blocking apply their changes on dismiss.
 */
package com.selnerio.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerio.R;
import com.selnerio.asynctasks.AsyncResponse;
import com.selnerio.asynctasks.OnAsyncTaskListener;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.dialogs.FilterByDialog;
import com.selnerio.dialogs.SortByDialog;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.selnerio.structures.MessageInfo;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private GridView mGridView = null;
    private GridAdapter mGridAdapter = null;
    private EditText mEditKeyword = null;
    /**
     * Copied from the edit box on every text change. While it is empty, RefreshPage skips every
     * message, so the grid starts with zero items.
     */
    private String mStrKeyword = "";
    
    /**
     * The grid adapter is given this exact list in InitView, so clearing and refilling it here is
     * what the grid shows after notifyDataSetChanged.
     */
    private List<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
    /**
     * Replaced by the search task listener only when the server returns at least one message.
     */
    private List<MessageInfo> mSearchList = new ArrayList<MessageInfo>();
    
    /**
     * Toggled with 1 - mFilterBy, so it only ever holds 0 or 1.
     */
    private int mFilterBy = 0; // 0 : all, 1 : my
    /**
     * Sort direction used by RefreshListView; SetOrderBy flips it between ascending and
     * descending.
     */
    private int mOrderBy = Global.ORDER_BY_ASC;
    
    /**
     * Set while the order icon rotates, so taps during the 500 ms animation are ignored.
     */
    private boolean mIsAnimation = false;
    /**
     * Written by the global layout listener in InitView and read by the search and delete buttons
     * to decide whether to hide or show the keyboard.
     */
    private boolean mShowKeyboard = false; // 키보드 디스플레이 확인용.
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);

        CommonInit();
        // Must run after the views are set up, since it reads chkInYourRange and ends in
        // RefreshListView, which uses mGridAdapter from InitView. With the keyword still empty the
        // label reads "0 Airstickies".
        RefreshPage();
    }

    @Override
    public void InitView()
    {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.imgSearch).setOnClickListener(this);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgOrderBy).setOnClickListener(this);
        findViewById(R.id.layoutInYourRange).setOnClickListener(this);
        findViewById(R.id.txtSortBy).setOnClickListener(this);
        findViewById(R.id.txtNumberOfAirstickies).setOnClickListener(this);
        
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridAdapter = new GridAdapter();
        // Same list object as mMessageList, not a copy, so later in-place changes reach the
        // adapter.
        mGridAdapter.setListData(mMessageList);
        mGridView.setAdapter(mGridAdapter);
        
        ((TextView)findViewById(R.id.txtSortBy)).setText(Global.SORT_BY_DATE);
        // The keyword starts empty, so the clear icon starts hidden; afterTextChanged keeps it in
        // step from then on.
        findViewById(R.id.imgDelete).setVisibility(View.GONE);
        
        mEditKeyword = (EditText)findViewById(R.id.editKeyword);
        mEditKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for setText("") from the delete button, so programmatic clears
                // refresh the page too.
                mStrKeyword = mEditKeyword.getText().toString();
                
                if(mStrKeyword.length() == 0) {
                    findViewById(R.id.imgDelete).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
                }
                
                // Each keystroke rescans all of Global.gMessageList and re-sorts; there is no
                // debounce.
                RefreshPage();
            }
        });
        mEditKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // The search key only hides the keyboard, since filtering already happened while
                // typing. Returning true consumes this action; any other action returns false and
                // gets default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ShowKeyboard(mEditKeyword, false);
                    
                    handled = true;
                }
                return handled;
            }
        });

        final View layoutMain = findViewById(R.id.layoutMain);
        layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                
              // The gap between the root view and the main layout is taken as the keyboard height;
              // e.g. root 1920 px and layout 1200 px gives 720, above 100, so the keyboard counts
              // as shown.
              int heightDiff = layoutMain.getRootView().getHeight() - layoutMain.getHeight();
              if (heightDiff > 100) 
              { // if more than 100 pixels, its probably a keyboard...
                  mShowKeyboard = true;
              }else{
                  mShowKeyboard = false;
              }
            }
         });
    }

    /**
     * The sort key is the text of the txtSortBy label compared with the Global constants. If the
     * label matches none of them, or mOrderBy is neither direction, the list keeps its current
     * order.
     */
    private void RefreshListView()
    {
        String strSortBy = ((TextView)findViewById(R.id.txtSortBy)).getText().toString();
        if(strSortBy.equals(Global.SORT_BY_DISTANCE)) {
            // Descending reuses the same comparator wrapped in Collections.reverseOrder instead of
            // separate comparators.
            if(mOrderBy == Global.ORDER_BY_ASC)        Collections.sort(mMessageList, Utils.DistanceComparator);
            else if(mOrderBy == Global.ORDER_BY_DESC)  Collections.sort(mMessageList, Collections.reverseOrder(Utils.DistanceComparator));
        }else if(strSortBy.equals(Global.SORT_BY_DATE)) {
            if(mOrderBy == Global.ORDER_BY_ASC)        Collections.sort(mMessageList, Utils.DateComparator);
            else if(mOrderBy == Global.ORDER_BY_DESC)  Collections.sort(mMessageList, Collections.reverseOrder(Utils.DateComparator));
        }else if(strSortBy.equals(Global.SORT_BY_POPULAR)) {
            if(mOrderBy == Global.ORDER_BY_ASC)        Collections.sort(mMessageList, Utils.PopularComparator);
            else if(mOrderBy == Global.ORDER_BY_DESC)  Collections.sort(mMessageList, Collections.reverseOrder(Utils.PopularComparator));
        }
        
        // Rebinding the same list is harmless; notifyDataSetChanged makes the grid redraw from the
        // new order.
        mGridAdapter.setListData(mMessageList);
        mGridAdapter.notifyDataSetChanged();
    }
    
    /**
     * Rebuilds the shown list in one pass over the global list, then sorts through RefreshListView
     * and updates the count label.
     */
    private void RefreshPage()
    {
        boolean bInYourRange = ((CheckBox)findViewById(R.id.chkInYourRange)).isChecked();
        // When no location is available, non-system messages keep "Unknown" distance and are never
        // in range.
        LatLng myLatLng = Utils.GetMyLocation(mContext);
        
        // Cleared first so a rebuild never keeps messages that fail the current filters.
        mMessageList.clear();
        
        int nAvailableCnt = 0;
        // The block check reads the same preference key that BlockMessage writes, built from
        // PREF_IS_BLOCK_MESSAGE and nIdx.
        for(MessageInfo info : Global.gMessageList)
        {   
            // If this message is block message, then it will not display.
            if(Utils.getBooleanSetting(mContext, String.format(Global.PREF_IS_BLOCK_MESSAGE, info.nIdx))) {
                continue;
            }
            
            // Only messages whose title contains the (non-empty) keyword are shown.
            if(mStrKeyword.equals("") || !info.strMessageTitle.toLowerCase().contains(mStrKeyword.toLowerCase()))
                continue;
            
            // Filter 1 keeps only messages posted by the current user; 0 keeps everyone's.
            if(mFilterBy == 1 && info.nUserIdx != Global.gMyUserIdx) {
                continue;
            }
            
            // These MessageInfo objects are the ones held in Global.gMessageList, so the fields
            // are reset each pass to stop values from an earlier location surviving.
            // Double.MAX_VALUE puts unknown distances last in an ascending distance sort.
            info.bIsInRange = false;
            info.nDistance = Double.MAX_VALUE;
            info.strDistance = "Unknown";
            
            if(info.bSystemMessage)
            {
                // System messages are moved to the user's own position, given distance 0 and
                // always counted as in range.
                if(myLatLng != null) {
                    info.nMessageLatitude = myLatLng.latitude;
                    info.nMessageLongitude = myLatLng.longitude;
                }
                
                info.nDistance = 0;
                info.strDistance = Utils.GetFormattedDistance(info.nDistance);
                info.bIsInRange = true;
                
                nAvailableCnt = nAvailableCnt + 1;
            }
            else
            {
                // DEFAULT_DOUBLE marks a missing coordinate; such messages keep the unknown
                // distance and are out of range.
                if(myLatLng != null && info.nMessageLatitude != Global.DEFAULT_DOUBLE && info.nMessageLongitude != Global.DEFAULT_DOUBLE) {
                    info.nDistance = Utils.GetDistance(myLatLng.latitude, myLatLng.longitude, info.nMessageLatitude, info.nMessageLongitude);
                    info.strDistance = Utils.GetFormattedDistance(info.nDistance);
                    
                    // The bound is inclusive: a distance exactly equal to DEFAULT_RANGE is in
                    // range.
                    if(info.nDistance <= Global.DEFAULT_RANGE) {
                        info.bIsInRange = true;
                        nAvailableCnt = nAvailableCnt + 1;
                    }
                }
            }
            
            // With the checkbox off, out-of-range messages stay in the list and are drawn with the
            // disabled background.
            if(bInYourRange && !info.bIsInRange) continue;
            
            mMessageList.add(info);
        }
        
        RefreshListView();
        
        // nAvailableCnt counts in-range messages that passed the keyword and owner filters, before
        // the checkbox filter; it is only logged.
        Utils.printDebug(null, "Available - [%d]", nAvailableCnt);
        
        // Shows the number actually in the grid, e.g. 3 kept messages gives "3 Airstickies".
        showMessage(String.format("%d Airstickies", mMessageList.size()));
    }

    private void showMessage(String strMessage)
    {
        ((TextView)findViewById(R.id.txtNumberOfAirstickies)).setText(strMessage);
    }
    
    private void gotoMessageDetailActivity(int nMessageIdx)
    {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra(Global.EXTRA_MESSAGE_INDEX, nMessageIdx);
        // The request code lets onActivityResult recognise the return from the detail screen.
        startActivityForResult(intent, Global.RESULT_MESSAGE_DETAIL);
        
        overridePendingTransition(R.anim.start1, R.anim.start2);
    }
    
    /**
     * Opens the detail screen only when the dialog closes with return code 1 and the entered text
     * equals the message's password exactly; a mismatch is only reported through printDebug.
     */
    private void showInputPasswordDialog(final MessageInfo info)
    {
        mCommonDlg = new CommonDialog(this);
        mCommonDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mCommonDlg.mReturnCode == 1)
                {
                    if(info.strMessagePassword.equals(mCommonDlg.mStrPassword)) {
                        gotoMessageDetailActivity(info.nIdx);
                    }else{
                        Utils.printDebug(mContext, "Invalid password.");
                    }
                }
            }
        });
        mCommonDlg.show();
        mCommonDlg.startPassword(false);
    }
    
    /**
     * System messages and the user's own messages get an alert and are never blocked. Others need
     * confirmation, after which a true preference is stored under the message's key and the page
     * is rebuilt so RefreshPage drops it.
     */
    private void BlockMessage(final MessageInfo info)
    {
        if(info.bSystemMessage) {
            mCommonDlg = new CommonDialog(this);
            mCommonDlg.show();
            mCommonDlg.setAlertMessage("You can't block the System message.", R.drawable.icon_dialog_alert);
            return;
        }
        
        if(info.nUserIdx == Global.gMyUserIdx) {
            mCommonDlg = new CommonDialog(this);
            mCommonDlg.show();
            mCommonDlg.setAlertMessage("So sad… You don’t like you own Selnerio anymore?", R.drawable.icon_dialog_confirm);
            return;
        }
        
        String strLargeMessage = "Are you sure you want to block this Selnerio?";
        String strSmallMessage = "(If you change your mind you can find it in the Ignored Airstickies list, in the Settings menu)";
        
        mCommonDlg = new CommonDialog(this);
        mCommonDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mCommonDlg.mReturnCode == 1)
                {
                    Utils.setBooleanSetting(mContext, String.format(Global.PREF_IS_BLOCK_MESSAGE, info.nIdx), true);
                    RefreshPage();
                }
            }
        });
        mCommonDlg.show();
        mCommonDlg.setConfirmMessage(strLargeMessage, strSmallMessage, R.drawable.icon_dialog_alert);
    }
    
    private void SetOrderBy()
    {
        // Rejects re-entry until onAnimationEnd clears the flag.
        if(mIsAnimation) return;
        else mIsAnimation = true;
        
        // The direction flips at once, but the list is re-sorted only when the rotation ends.
        if(mOrderBy == Global.ORDER_BY_DESC) {
            findViewById(R.id.imgOrderBy).setBackgroundResource(R.drawable.icon_order_desc);
            mOrderBy = Global.ORDER_BY_ASC;
        }else{
            findViewById(R.id.imgOrderBy).setBackgroundResource(R.drawable.icon_order_asc);
            mOrderBy = Global.ORDER_BY_DESC;
        }
        
        // Rotates half a turn about the icon's centre; setFillAfter keeps the rotated pose after
        // it ends.
        RotateAnimation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimation = false;
                // Re-sorts with the already flipped mOrderBy.
                RefreshListView();
            }
        });
        
        anim.setDuration(500);
        anim.setFillAfter(true);
        findViewById(R.id.imgOrderBy).startAnimation(anim);
    }
    
    /**
     * The label text is the sort state: the dialog starts from it, and on confirm the new key is
     * written back to the label, which RefreshListView then reads.
     */
    private void showSortByList()
    {
        final SortByDialog dlg = new SortByDialog(this);
        dlg.mStrSortBy = ((TextView)findViewById(R.id.txtSortBy)).getText().toString();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dlg.mReturnCode == 1)
                {
                    ((TextView)findViewById(R.id.txtSortBy)).setText(dlg.mStrSortBy);
                    RefreshListView();
                }
            }
        });
        dlg.show();
    }
    
    /**
     * Confirming toggles mFilterBy (0 to 1 or 1 to 0), updates the icon to match, and rebuilds the
     * page with the new owner filter.
     */
    private void showAllMyList()
    {
        final FilterByDialog dlg = new FilterByDialog(this);
        dlg.mFilterBy = mFilterBy;
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dlg.mReturnCode == 1)
                {
                    mFilterBy = 1 - mFilterBy; // Opposite
                    SetAllMyIcon();
                    RefreshPage();
                }
            }
        });
        dlg.show();
    }
    
    private void SetAllMyIcon()
    {
        // Icon shows which mode is active: all messages for 0, own messages for 1.
        if(mFilterBy == 0)
        {
            ((TextView) findViewById(R.id.txtNumberOfAirstickies)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_airstickies, 0, 0, 0);
        }
        else
        {
            ((TextView) findViewById(R.id.txtNumberOfAirstickies)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_my_airstickies, 0, 0, 0);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == Global.RESULT_MESSAGE_DETAIL)
            {
                // On return from the detail screen with RESULT_OK only the current list is
                // re-sorted; the filters are not run again.
                RefreshListView();
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        activityFinish();
    }
    
    @Override
    public void activityFinish()
    {
        // The keyboard is hidden before finishing so it does not stay over the previous screen.
        ShowKeyboard(mEditKeyword, false);
        finish();
        
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.txtBack:
            activityFinish();
            break;
            
        case R.id.txtSortBy:
            showSortByList();
            break;
            
        case R.id.imgOrderBy:
            SetOrderBy();
            break;
            
        case R.id.txtNumberOfAirstickies:
            showAllMyList();
            break;
            
        case R.id.imgSearch:
            // Toggles the keyboard based on the state tracked by the layout listener.
            if(mShowKeyboard) ShowKeyboard(mEditKeyword, false);
            else ShowKeyboard(mEditKeyword, true);
            break;
            
        case R.id.imgDelete:
            // setText("") already fires afterTextChanged, which hides the clear icon and
            // refreshes; RefreshPage then runs once more.
            mEditKeyword.setText("");
            RefreshPage();
            
            if(!mShowKeyboard) ShowKeyboard(mEditKeyword, true);
            break;
            
        case R.id.layoutInYourRange:
            // Tapping anywhere on the row toggles the checkbox, then rebuilds with the new
            // in-range filter.
            boolean bChecked = ((CheckBox)findViewById(R.id.chkInYourRange)).isChecked();
            ((CheckBox)findViewById(R.id.chkInYourRange)).setChecked(!bChecked);
            RefreshPage();
            break;
        }
    }
    
    /**
     * Renders rows from the list given to setListData; getItem returns the position itself, not a
     * MessageInfo.
     */
    private class GridAdapter extends BaseAdapter
    {
        private List<MessageInfo> messageList;
        
        @Override
        public int getCount()
        {
            return messageList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        public void setListData(List<MessageInfo> messageList)
        {
            this.messageList = messageList;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Positions beyond the list size return the recycled view unchanged.
            if(position < getCount())
            {
                final MessageInfo info = messageList.get(position);
                ViewHolder holder;
                // A row is inflated only when no recycled view is available; its child views are
                // cached in the tag.
                if(convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.row_message, parent, false);
                    
                    holder = new ViewHolder();
                    holder.layoutMain = (LinearLayout)view.findViewById(R.id.layoutMain);
                    holder.layoutMessage = (LinearLayout)view.findViewById(R.id.layoutMessage);
                    holder.txtMessageTitle = (TextView) view.findViewById(R.id.txtMessageTitle);
                    holder.txtDistance = (TextView) view.findViewById(R.id.txtDistance);
                    holder.txtRegDate = (TextView) view.findViewById(R.id.txtRegDate);
                    holder.txtLikes = (TextView) view.findViewById(R.id.txtLikes);
                    holder.txtComments = (TextView) view.findViewById(R.id.txtComments);
                    holder.imgPassword = (ImageView) view.findViewById(R.id.imgPassword);
                    holder.imgBlock = (ImageView) view.findViewById(R.id.imgBlock);
                    
                    view.setTag(holder);
                }else{
                    holder = (ViewHolder)view.getTag();
                }
                // An exception while binding is printed and skipped, so the row keeps whatever the
                // recycled view last showed for the remaining fields.
                try
                {
                    if(info.bIsInRange)
                    {
                        holder.layoutMain.setBackgroundResource(R.drawable.img_table_back);
                    }
                    else
                    {
                        holder.layoutMain.setBackgroundResource(R.drawable.img_table_disabled_back);
                    }
                    
                    // Any non-empty password marks the row as protected; the same test decides
                    // whether a tap asks for it.
                    if(!info.strMessagePassword.equals("")) {
                        holder.imgPassword.setVisibility(View.VISIBLE);
                    }else{
                        holder.imgPassword.setVisibility(View.GONE);
                    }
                    
                    // Comment count is shown only for messages that allow comments.
                    if(info.bAllowComment) {
                        holder.txtComments.setText(String.valueOf(info.nCommentCnt));
                        holder.txtComments.setVisibility(View.VISIBLE);
                    }else{
                        holder.txtComments.setVisibility(View.GONE);
                    }
                    
                    holder.txtMessageTitle.setText(info.strMessageTitle);
                    holder.txtDistance.setText(info.strDistance);
                    holder.txtRegDate.setText(Utils.ConvertLocalTime(info.strRegDate));
                    holder.txtLikes.setText(String.valueOf(info.nLikeCnt));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                // Listeners are set on every bind so recycled rows act on their current message.
                // Taps on out-of-range messages do nothing.
                holder.layoutMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(info.bIsInRange)
                        {
                            if(info.strMessagePassword.equals("")) {
                                gotoMessageDetailActivity(info.nIdx);
                            }else{
                                showInputPasswordDialog(info);
                            }
                        }
                    }
                });
                
                holder.imgBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BlockMessage(info);
                    }
                });
                
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            
            return view;
        }

        private class ViewHolder
        {
            public LinearLayout layoutMain;
            public LinearLayout layoutMessage;
            public TextView txtMessageTitle;
            public TextView txtDistance;
            public TextView txtRegDate;
            public TextView txtLikes;
            public TextView txtComments;
            public ImageView imgPassword;
            public ImageView imgBlock;
        }
    }
    
    // ***************** Asynchronize Process ******************** //
    private OnAsyncTaskListener SearchMessageListTaskListener = new OnAsyncTaskListener()
    {
        // Only a successful response with at least one message replaces mSearchList. The loading
        // dialog is dismissed and the page rebuilt in every case, even when the task failed.
        @Override
        public void onTaskComplete(boolean isComplete, String message)
        {
            Utils.printDebug(null, "SearchMessageListTaskListener - isComplete = " + isComplete + ", message = " + message);
            
            if(isComplete)
            {
                AsyncResponse response = new AsyncResponse(message);
                if(response.ifSuccess())
                {
                    List<MessageInfo> messageList = response.SearchMessageList();
                    if(messageList.size() > 0)
                    {
                        mSearchList.clear();
                        mSearchList.addAll(messageList);
                    }
                }
                else
                {
                    Utils.printDebug(null, "SearchMessageListTaskListener - ifSuccess = false : " + message);
                }
            }
            
            // Closes the loading dialog that onTaskBegin stored in the shared mCommonDlg field.
            if(mCommonDlg != null)
            {
                mCommonDlg.dismiss();
                mCommonDlg = null;
            }
            
            RefreshPage();
        }

        @Override
        public void onTaskBegin()
        {
            // Uses the same mCommonDlg field as the password and block dialogs.
            mCommonDlg = new CommonDialog(SearchActivity.this);
            mCommonDlg.show();
            mCommonDlg.startLoading("Searching for Airstickies in your range ...", R.drawable.icon_dialog_alert);
        }
    };
    
    /**
     * Does nothing beyond a message for an empty keyword, and sends nothing without a connection,
     * so no loading dialog appears. Otherwise it posts the user index and keyword to the search
     * API.
     */
    private void SearchMessageListTask()
    {
        mStrKeyword = mEditKeyword.getText().toString();
        
        if(mStrKeyword.equals("")) {
            Utils.printDebug(mContext, "Please input the keyword.");
            return;
        }
        ShowKeyboard(mEditKeyword, false);
        
        if(Utils.isConnectingToInternet(mContext))
        {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));
            parameters.put("keyword", mStrKeyword);
            
            mAsyncLoadVolley.setUrl(Global.API_SEARCH_MESSAGE_LIST);
            mAsyncLoadVolley.setOnAsyncTaskListener(SearchMessageListTaskListener);
            mAsyncLoadVolley.setBasicNameValuePair(parameters);
            mAsyncLoadVolley.beginTask();
        }
    }
}
