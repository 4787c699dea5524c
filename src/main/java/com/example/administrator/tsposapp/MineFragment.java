/*
 * Builds the "mine" tab from the shared Global user fields. Global.proveType decides the name,
 * phone and code texts, which one of five status badges is visible, and whether each row opens its
 * activity or only shows a notice; most rows need "1" or "4". On creation a background thread asks
 * DBUtil for two message lists and passes myhandler, which stores them, sets the red dot and
 * pushes the unread entries into HomeFragment's message list. onResume redraws everything from
 * Global through FreshView. InitProveDialog collects a name and ID number and sends them through
 * SaveCardInfo, whose result also goes to myhandler.
 */
package com.example.administrator.tsposapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends BaseFragement{

    /**
     * Created in onCreateView before GetMessage runs; GetMessage and SaveCardInfo both call it
     * from background threads.
     */
    private DBUtil dbUtil;

    /**
     * Static handle to the fragment whose view was built last; onCreateView assigns it each time.
     */
    public static MineFragment minefragment;

    private RelativeLayout layoutProve;
    private RelativeLayout layoutSet;
    public ImageView mIvUserPic;
    private RelativeLayout layoutMineInfo;
    private RelativeLayout layoutBank;
    private RelativeLayout layoutAddress;
    private RelativeLayout layoutBusinessRule;
    private RelativeLayout layoutSaleRule;
    private RelativeLayout layoutAbout;
    private RelativeLayout layoutChat;
    private RelativeLayout layoutMessage;
    private RelativeLayout layoutProduct;

    private TextView tvProve1;
    private TextView tvProve2;
    private TextView tvProve3;
    private TextView tvProve4;
    private TextView tvProve5;

    /**
     * Null until InitProveDialog runs; each call replaces it with a new Dialog, and the dialog's
     * buttons check it before dismissing.
     */
    private Dialog mProveDialog;

    private TextView mTvRedPoint;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvTcode;
    private TextView mTvCopy;

    /**
     * Replaced wholesale by the 4403 branch of myhandler; it starts as an empty list so the scans
     * never meet null before data arrives.
     */
    private List<Map<String,String>> mListMessageLeft;
    /**
     * Replaced by the 4405 branch of myhandler; it is read only when a 4403 result triggers the
     * refresh methods.
     */
    private List<Map<String,String>> mListMessageRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These base-class fields must be set before initView and prepareGetData run, because both
        // come from the parent and may read them.
        mContext = getContext();
        // With a null root the layout's own root layout params are not applied; the fragment
        // system attaches the returned view itself.
        mView = inflater.inflate(getLayoutId(), null);
        isViewInitiated = true;
        initView();
        prepareGetData();
        dbUtil = new DBUtil();
        minefragment = this;
        mProveDialog = null;
        RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.layouttitle);
        // Top padding equal to the status bar height pushes the title bar below the status bar.
        layout.setPadding(0, PublicFunction.getStatusBarHeight(mContext), 0, 0);

        mTvRedPoint = (TextView) mView.findViewById(R.id.tvnew);
        // Stays hidden until the first message result reaches FreshRedPoint.
        mTvRedPoint.setVisibility(View.INVISIBLE);

        mTvName = (TextView) mView.findViewById(R.id.name);
        // The name shows only for proveType "1" or "4"; otherwise a verification prompt replaces
        // it. onResume runs FreshView after this, and FreshView writes its own texts over these.
        mTvName.setText(Global.sUserName);
        if(!(Global.proveType.equals("1")||Global.proveType.equals("4")))
            mTvName.setText("请进行实名认证");

        mTvPhone = (TextView) mView.findViewById(R.id.phone);
        mTvPhone.setText(Global.UserPhone);
        // Unlike FreshView, this hides the phone for unverified users; FreshView never makes it
        // visible again.
        if(!(Global.proveType.equals("1")||Global.proveType.equals("4")))
            mTvPhone.setVisibility(View.GONE);

        mTvTcode = (TextView) mView.findViewById(R.id.tcode);
        mTvTcode.setText(Global.tcode);
        if(!(Global.proveType.equals("1")||Global.proveType.equals("4")))
            mTvTcode.setText("");

        mTvCopy = (TextView) mView.findViewById(R.id.tcodecopy);
        mTvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is handed to a new CopyButtonLibrary on every click, and only for
                // proveType "1" or "4"; other users get a toast instead.
                if(Global.proveType.equals("1")||Global.proveType.equals("4")){
                    CopyButtonLibrary mCopyButton = new CopyButtonLibrary(mContext, mTvCopy);
                    mCopyButton.init(Global.tcode);
                }else {
                    PublicFunction.showToast(mContext, "没有推荐码，请先进行实名认证", true);
                }
            }
        });


        layoutSet = (RelativeLayout) mView.findViewById(R.id.layoutset);
        layoutSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, MineSetActivity.class);
                startActivity(it);
            }
        });

        mIvUserPic = (ImageView) mView.findViewById(R.id.minepic);
        mIvUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.proveType.equals("1")||Global.proveType.equals("4")){
                    Intent it = new Intent(mContext, ImagePickActivity.class);
                    startActivity(it);
                }else {
                    PublicFunction.showToast(mContext, "请先进行实名认证", true);
                }
            }
        });

        layoutMineInfo = (RelativeLayout) mView.findViewById(R.id.mineinfo);
        layoutMineInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.proveType.equals("1")||Global.proveType.equals("4")){
                    Intent it = new Intent(mContext, MineInfoActivity.class);
                    startActivity(it);
                }else {
                    PublicFunction.showToast(mContext, "请先进行实名认证", true);
                }
            }
        });


        // Routes by proveType: "0" shows a pending notice, "2" and "4" open CardActivity, "3"
        // opens the input dialog, and any other value, "1" included, reports the check as done.
        layoutProve = (RelativeLayout) mView.findViewById(R.id.layoutprove);
        layoutProve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.proveType.equals("0")){
                    Toast.makeText(mContext, "实名信息审核中！", Toast.LENGTH_SHORT).show();
                }else if(Global.proveType.equals("2")){
                    Intent it = new Intent(mContext, CardActivity.class);
                    startActivity(it);
                }else if(Global.proveType.equals("3")){
                    InitProveDialog();
                }else if(Global.proveType.equals("4")){
                    Intent it = new Intent(mContext, CardActivity.class);
                    startActivity(it);
                }else{
                    Toast.makeText(mContext, "实名认证已完成！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutBank = (RelativeLayout) mView.findViewById(R.id.layoutchangebank);
        layoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stricter than the other rows: only "1" opens bank info, so a "4" user gets the
                // incomplete notice here.
                if(Global.proveType.equals("1")){
                    Intent it = new Intent(mContext, CardInfoActivity.class);
                    startActivity(it);
                }else {
                    Toast.makeText(mContext, "实名认证未完成！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutAddress = (RelativeLayout) mView.findViewById(R.id.layoutaddress);
        layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.proveType.equals("1")||Global.proveType.equals("4")){
                    // The mode travels in the static AddressActivity.nType, not an Intent extra,
                    // so it must be set before startActivity.
                    AddressActivity.nType = 0;
                    Intent it = new Intent(mContext, AddressActivity.class);
                    startActivity(it);
                }else {
                    Toast.makeText(mContext, "实名认证未完成！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutProduct = (RelativeLayout) mView.findViewById(R.id.layoutproduct);
        layoutProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ProductManageActivity.class);
                startActivity(it);
            }
        });

        layoutBusinessRule = (RelativeLayout) mView.findViewById(R.id.layoutrule);
        layoutBusinessRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same static-mode pattern as the address row; 1 here and 2 for the next row pick
                // what WebViewActivity is given.
                WebViewActivity.nType = 1;
                Intent it = new Intent(mContext, WebViewActivity.class);
                startActivity(it);
            }
        });

        layoutSaleRule = (RelativeLayout) mView.findViewById(R.id.layoutpaper);
        layoutSaleRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.nType = 2;
                Intent it = new Intent(mContext, WebViewActivity.class);
                startActivity(it);
            }
        });

        layoutAbout = (RelativeLayout) mView.findViewById(R.id.layoutabout);
        layoutAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, AboutActivity.class);
                startActivity(it);
            }
        });

        tvProve1 = (TextView) mView.findViewById(R.id.textprove1);
        tvProve2 = (TextView) mView.findViewById(R.id.textprove2);
        tvProve3 = (TextView) mView.findViewById(R.id.textprove3);
        tvProve4 = (TextView) mView.findViewById(R.id.textprove4);
        tvProve5 = (TextView) mView.findViewById(R.id.textprove5);

        // Exactly one badge is visible per state: "0" shows badge 2, "1" badge 3, "2" badge 4, "4"
        // badge 5, and "3" or any other value badge 1. FreshView repeats this chain on each
        // resume.
        if(Global.proveType.equals("0")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.VISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("1")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.VISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("2")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.VISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("3")){
            tvProve1.setVisibility(View.VISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("4")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.VISIBLE);
        }else{
            tvProve1.setVisibility(View.VISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }

        layoutChat = (RelativeLayout) mView.findViewById(R.id.layoutchat);
        layoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ChatActivity.class);
                startActivity(it);
            }
        });

        layoutMessage = (RelativeLayout) mView.findViewById(R.id.layoutmessage);
        layoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, MessageActivity.class);
                startActivity(it);
            }
        });

        // Both lists must exist before GetMessage, since the first 4403 result scans the right
        // list, which may still be this empty one.
        mListMessageLeft = new ArrayList<>();
        mListMessageRight = new ArrayList<>();

        GetMessage();

        return mView;
    }
    
    /**
     * Shows the loading dialog, then fetches both lists one after the other on one background
     * thread, with "1" first and "0" second. The network work stays off the UI thread, and
     * myhandler delivers the results. The dialog is closed by a handler branch, not here.
     */
    public void GetMessage() {
        LoadingUtil.Loading_show(getContext());
        new Thread() {
            public void run() {
                dbUtil.GetMessageList(Global.UserPhone, "1", myhandler);
                dbUtil.GetMessageList(Global.UserPhone, "0", myhandler);
            }
        }.start();
    }

    /**
     * Collects unread entries (status "0") from the left list, then the right list, in that order.
     * If there are any, this list replaces HomeFragment's messageText. Otherwise messageText is
     * cleared and gets one entry that has only a "title" key. The home tab shows it at once.
     */
    private void FreshMessageSwitch(){
        // Example: left statuses "0","1" and right status "0" give two entries, the left one
        // first.
        List<Map<String, String>> listUnread = new ArrayList<>();
        for (int i=0; i<mListMessageLeft.size(); i++){
            Map<String, String> mapMessage = mListMessageLeft.get(i);
            String status = PublicFunction.GetMapValue(mapMessage, "status");
            if(status.equals("0"))
                listUnread.add(mapMessage);
        }

        for (int i=0; i<mListMessageRight.size(); i++){
            Map<String, String> mapMessage = mListMessageRight.get(i);
            String status = PublicFunction.GetMapValue(mapMessage, "status");
            if(status.equals("0"))
                listUnread.add(mapMessage);
        }

        if(listUnread.size() > 0){
            // HomeFragment now holds this same list object, so the clear() below on a later
            // refresh empties a list this method built.
            HomeFragment.homefragment.messageText = listUnread;
        }else {
            // This mutates whatever list HomeFragment currently holds instead of assigning a new
            // one.
            HomeFragment.homefragment.messageText.clear();
            Map<String, String> mapMessage = new HashMap<>();
            mapMessage.put("title", "欢迎使用示例应用！");
            HomeFragment.homefragment.messageText.add(mapMessage);
        }
        HomeFragment.homefragment.FreshView();
    }

    /**
     * Hides the dot first so a list with no unread entries leaves it hidden. It then shows the dot
     * if any entry in either list has status "0". This matches the case where FreshMessageSwitch
     * finds a non-empty unread list.
     */
    private void FreshRedPoint(){
        mTvRedPoint.setVisibility(View.INVISIBLE);

        boolean bNewMessage = false;
        for (int i=0; i<mListMessageLeft.size(); i++){
            Map<String, String> mapMessage = mListMessageLeft.get(i);
            String status = PublicFunction.GetMapValue(mapMessage, "status");
            if(status.equals("0")) {
                bNewMessage = true;
                break;
            }
        }

        // Early return: the right list is scanned only when the left list has nothing unread.
        if(bNewMessage){
            mTvRedPoint.setVisibility(View.VISIBLE);
            return;
        }

        for (int i=0; i<mListMessageRight.size(); i++){
            Map<String, String> mapMessage = mListMessageRight.get(i);
            String status = PublicFunction.GetMapValue(mapMessage, "status");
            if(status.equals("0")) {
                bNewMessage = true;
                break;
            }
        }

        if(bNewMessage){
            mTvRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, so these branches run there and may touch views. The DBUtil calls on the worker
     * threads receive it to send their results back.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only this branch refreshes the red dot and the home list and closes the loading
                // dialog. A 4405 result that arrives later is stored but not shown until the next
                // 4403.
                case 4403:
                    mListMessageLeft = (List<Map<String,String>>) msg.obj;
                    FreshRedPoint();
                    FreshMessageSwitch();
                    LoadingUtil.Dialog_close();
                    break;
                // Stores the list only; it neither refreshes nor closes the loading dialog.
                case 4405:
                    mListMessageRight = (List<Map<String,String>>) msg.obj;
                    break;
                case 4417:
                    // Hands control to MainActivity's static instance to call login(), then closes
                    // the loading dialog.
                    MainActivity.mainActivity.login();
                    LoadingUtil.Dialog_close();
                    break;
                case 4418:
                    // For this code msg.obj is a String, shown to the user as a toast.
                    String sStatus = (String) msg.obj;
                    PublicFunction.showToast(mContext, sStatus, true);
                    LoadingUtil.Dialog_close();
                    break;
                // Any other code still closes the loading dialog, so an unexpected result does not
                // leave it open.
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    /**
     * Intentionally empty: this fragment loads its data through GetMessage in onCreateView
     * instead.
     */
    @Override
    protected void getDataFromServer()
    {

    }

    /**
     * Empty, although onCreateView calls it; all views are looked up inline in onCreateView.
     */
    @Override
    protected void initView()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_mine;
    }

    /**
     * Delegates to the base overload with false; onCreateView ignores the returned value.
     */
    private boolean prepareGetData() {
        return prepareGetData(false);
    }

    /**
     * Gates navigation to tClass on proveType. "1" or "4" start it directly. "3" and "2" ask for
     * confirmation and open the input dialog. Any other value shows a notice only. The neutral
     * button cancels and the negative button confirms. The cancel flags are set after show() on
     * the dialog it returned, so back and outside touches cannot dismiss these dialogs.
     */
    private void CheckProve(final Class<?> tClass){
        if(Global.proveType.equals("1")){ // 实名认证完成
            Intent it = new Intent(getContext(), tClass);
            startActivity(it);
        }else if(Global.proveType.equals("4")){
            Intent it = new Intent(getContext(), tClass);
            startActivity(it);
        }else if(Global.proveType.equals("3")){
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("是否进行实名认证？")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            InitProveDialog();
                        }
                    })
                    .show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }else if(Global.proveType.equals("2")){ // 身份证审核未通过
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("您提交的资料被拒绝请重新进行实名认证！")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            InitProveDialog();
                        }
                    })
                    .show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }else{ // 实名认证资料审核中
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("实名认证审核中，功能暂不可用！")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FreshView();
    }

    /**
     * Rebuilds the header texts, the badge and the avatar from Global. Unlike onCreateView, it
     * shows the code with a prefix and puts a prompt in place of the code when proveType is not
     * "1" or "4". Phone visibility is left as it is.
     */
    public void FreshView(){
        mTvName.setText(Global.sUserName);
        if(!(Global.proveType.equals("1")||Global.proveType.equals("4")))
            mTvName.setText("未实名认证");
        mTvTcode.setText("推荐码："+Global.tcode);
        if(!(Global.proveType.equals("1")||Global.proveType.equals("4")))
            mTvTcode.setText("请进行实名认证！");

        if(Global.proveType.equals("0")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.VISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("1")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.VISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("2")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.VISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("3")){
            tvProve1.setVisibility(View.VISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }else if(Global.proveType.equals("4")){
            tvProve1.setVisibility(View.INVISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.VISIBLE);
        }else{
            tvProve1.setVisibility(View.VISIBLE);
            tvProve2.setVisibility(View.INVISIBLE);
            tvProve3.setVisibility(View.INVISIBLE);
            tvProve4.setVisibility(View.INVISIBLE);
            tvProve5.setVisibility(View.INVISIBLE);
        }

        // An empty URL skips loading, so the image view keeps whatever it already shows;
        // CircleTransform is applied to each loaded picture.
        if(!Global.userHeaderImage.isEmpty())
            Picasso.with(mContext).load(Global.userHeaderImage).transform(new CircleTransform()).into(mIvUserPic);

        // The product row is hidden only when CurCompanyType equals "11"; every other value shows
        // it.
        if(Global.CurCompanyType.equals("11"))
            layoutProduct.setVisibility(View.GONE);
        else
            layoutProduct.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and shows a new name and ID dialog on each call, with no reuse of an earlier one. The
     * submit button dismisses the dialog, then reads both trimmed fields and sends them to
     * SaveCardInfo. Two identical watchers re-check both fields after any edit, so changing either
     * field can enable or disable submit.
     */
    public void InitProveDialog(){
        mProveDialog = new Dialog(getContext(), R.style.LoadingDialogStyle);
        View view = View.inflate(getContext(), R.layout.layoutprovename, null);
        final EditText etName = (EditText) view.findViewById(R.id.etname);
        final EditText etCardId = (EditText) view.findViewById(R.id.etcardid);
        final Button butEnter = (Button) view.findViewById(R.id.enter);
        butEnter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The EditText references stay valid after dismiss, so reading them after
                // dismissing still returns the typed text.
                if(mProveDialog != null) {
                    mProveDialog.dismiss();
                    String sName = etName.getText().toString().trim();
                    String sCardId = etCardId.getText().toString().trim();
                    SaveCardInfo(sName, sCardId);
                }
            }
        });
        // setOnClickListener made it clickable; it starts off until the watchers allow it.
        butEnter.setClickable(false);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sName = etName.getText().toString().trim();
                String sCardId = etCardId.getText().toString().trim();

                // Example: name "A" with an 18-character ID enables the button; 17 characters or
                // an all-space name keep it off, because trim runs before the length checks.
                if(sName.length() <= 0 || (sCardId.length() != 15 && sCardId.length() != 18)){
                    butEnter.setBackgroundResource(R.drawable.shapecorner15);
                    butEnter.setClickable(false);
                }else {
                    butEnter.setBackgroundResource(R.drawable.shapecorner14);
                    butEnter.setClickable(true);
                }
            }
        });
        etCardId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sName = etName.getText().toString().trim();
                String sCardId = etCardId.getText().toString().trim();

                // Same rule as the name watcher; it lives in both watchers so an edit to either
                // field re-evaluates the pair.
                if(sName.length() <= 0 || (sCardId.length() != 15 && sCardId.length() != 18)){
                    butEnter.setBackgroundResource(R.drawable.shapecorner15);
                    butEnter.setClickable(false);
                }else {
                    butEnter.setBackgroundResource(R.drawable.shapecorner14);
                    butEnter.setClickable(true);
                }
            }
        });
        TextView tvClose = (TextView) view.findViewById(R.id.close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mProveDialog != null) {
                    mProveDialog.dismiss();
                }
            }
        });

        mProveDialog.setContentView(view);
        // Back and outside touches dismiss this dialog, unlike the AlertDialogs in CheckProve.
        mProveDialog.setCancelable(true);
        mProveDialog.setCanceledOnTouchOutside(true);
        mProveDialog.show();

        // The size is applied after show(): the width is 80% of the display width, so 1080 px
        // gives 864 px, and the height is a fixed 280 dp converted to pixels.
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mProveDialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        p.height = PublicFunction.dp2px(getContext(), 280);
        mProveDialog.getWindow().setAttributes(p);
    }

    /**
     * Shows loading and sends the phone, name and ID to DBUtil.ProveName on a background thread
     * with myhandler. Every handler branch except 4405 closes the loading dialog.
     */
    private void SaveCardInfo(final String sName, final String sCardId) {
        LoadingUtil.Loading_show(mContext);
        new Thread() {
            public void run() {
                dbUtil.ProveName(Global.UserPhone, sName, sCardId, myhandler);
            }
        }.start();
    }

}
