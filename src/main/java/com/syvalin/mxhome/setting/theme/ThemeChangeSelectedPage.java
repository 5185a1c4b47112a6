/*
 * Shows the preview image, name and two buttons for one selected theme or icon pack entry, and
 * fades itself in and out when its visibility changes. setInfo fills the views from a
 * ThemeChangeInfo, so the views must first be bound by onFinishInflate. The accept button applies
 * the entry: it either launches the theme package or stores the icon pack choice in preferences.
 * The delete button asks the system to uninstall the package. Visibility changes to VISIBLE or
 * GONE run a fade animation, and the target state is kept in mStatus until the animation ends.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.util.MxPreference;

public class ThemeChangeSelectedPage extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
  private static final int BTN_DELETE = 1;
  private static final int BTN_ACCEPT = 2;
  
  private ImageView mImgView;
  private TextView mTextView;
  private Button mBtnDelete;
  private Button mBtnAccept;
  
  private Context mContext;
  private ThemeChangeInfo mInfo;
  private static final String MX_ACTION = "MX_Load";
  public static final String MX_HOME = "com.syvalin.mxhome";
  
  //상태 변화를 적용하기 위한 값이다. Animation Listener와 연동되며, Visibility 값이 저장된다.
  private int mStatus;
  
  public ThemeChangeSelectedPage(Context context) {
    super(context);
    mContext = context;
  }

  public ThemeChangeSelectedPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initLayout();
  }
  
  private void initLayout(){
    mImgView = (ImageView)findViewById(R.id.theme_change_img);
    mTextView = (TextView)findViewById(R.id.theme_change_app_name);
    
    mBtnDelete = (Button)findViewById(R.id.theme_change_btn_delete);
    // The tags are autoboxed Integers, so onClick can unbox them and use them to choose the
    // button's action.
    mBtnDelete.setTag(BTN_DELETE);
    mBtnDelete.setOnClickListener(this);
    mBtnAccept = (Button)findViewById(R.id.theme_change_btn_aceept);
    mBtnAccept.setTag(BTN_ACCEPT);
    mBtnAccept.setOnClickListener(this);
  }
  
  /**
   * The tag argument only matters for system entries: 1 selects the default icon pack text and any
   * other value the default theme text. Other entries show the label of their resolved activity.
   * Any exception while reading the info leaves the name empty.
   */
  public void setInfo(Context context, ThemeChangeInfo info, int tag){
    mContext = context;
    mInfo = info;
    mImgView.setImageBitmap(getResourceBitmap(info));
    try {
      if(info.getSystem()){
        if(1 == tag) {
          mTextView.setText(R.string.mx_desc_defaulticonpack);
        } else {
          mTextView.setText(R.string.mx_desc_default_mxtheme);
        }
      } else {
        mTextView.setText(mInfo.getInfo().activityInfo.loadLabel(mContext.getPackageManager()));
      }
    } catch (Exception e) {
      e.printStackTrace();
      mTextView.setText("");
    }
  }
  
  private void apply(){
    ThemeChangeInfo info = mInfo;
    String packageName = info.getInfo().activityInfo.packageName.toString();
    
    if(info.getTag() == 0){
      Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.setAction(MX_ACTION);
      mContext.startActivity(intent);
      
      //기본값을 설정할 경우 기본값 설정 및 preference 정보를 수정한다.
      if(packageName.equals(MX_HOME)) {
        Intent defalutsettingintent = new Intent(packageName+".action.defaultsetting");
        mContext.sendBroadcast(defalutsettingintent);
        MxSettingHelper.setPreferenceStringValue(mContext.getString(R.string.key_mx_list_themes), 
            packageName+"@0", mContext, MxSettingValue.MXHOME_PREFERENCE);
      }
      
    } else if(info.getTag() == 1){
      MxPreference mp = new MxPreference(mContext, MX_HOME.concat(".preference"));
      Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.syvalin.mxhome");
      // The suffix tells the two cases apart: "@1" is used only for this launcher's own package
      // when the entry is a system entry, and "@0" is used for everything else.
      if(packageName.equals(MX_HOME) && info.getSystem()){
        packageName += "@1";
        mp.setKeyValue(mContext.getString(R.string.key_mx_list_iconpacks),packageName);
      } else {
        packageName += "@0";
        mp.setKeyValue(mContext.getString(R.string.key_mx_list_iconpacks),packageName);
      }
      mContext.startActivity(intent);
    }
  }
  
  /**
   * The uninstall request is started only when the context is a ThemeChangeActivity, with request
   * code 1, so the activity gets the result. With any other context this method does nothing.
   */
  private void delete(){
    Intent intent = new Intent(Intent.ACTION_DELETE);
    intent.setData(Uri.parse("package:"+mInfo.getInfo().activityInfo.packageName.toString()));
    
    if(mContext instanceof ThemeChangeActivity) {
      ThemeChangeActivity activity = (ThemeChangeActivity) mContext;
      activity.startActivityForResult(intent, 1);
    }
  }
  
  /**
   * 테마 패키지의 drawable 리소스로 미리보기 이미지를 만든다.
   * 실패하면 기본 아이콘을 사용한다.
   * @param tinfo
   * @return
   */
  private Bitmap getResourceBitmap(ThemeChangeInfo tinfo) {
    BitmapFactory.Options mOptions = new BitmapFactory.Options(); 
    mOptions.inDither = false;
    mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    
    ResolveInfo info = tinfo.getInfo();
    String resName = tinfo.getResName();
    String appPackageName;
    Bitmap bitmap;
    Resources res;
    int ResId;

    // Looks up the drawable named by getResName inside the theme package's own resources. If that
    // package cannot be read or decoding throws, the preview falls back to this app's launcher
    // icon.
    try {
      appPackageName = info.activityInfo.packageName.toString();
      res = mContext.getPackageManager()
        .getResourcesForApplication(appPackageName);
      ResId = res.getIdentifier(resName, "drawable", appPackageName);
      bitmap = BitmapFactory.decodeResource(res, ResId, mOptions);
    } catch (Exception e) {
      e.printStackTrace();
      ResId = R.drawable.ic_launcher_mxhome;
      bitmap = BitmapFactory.decodeResource(mContext.getResources(), ResId, mOptions);
    }
    return bitmap;
  }
  
  @Override
  public void onClick(View v) {
    int value = (Integer)v.getTag();
    switch(value) {
    case BTN_DELETE:
      delete();
      break;
    case BTN_ACCEPT:
      apply();
      break;
    }
  }

  @Override
  public void setVisibility(int visibility) {
    // Only VISIBLE and GONE are handled here. A change to INVISIBLE starts no animation. A change
    // from GONE to anything other than VISIBLE is ignored.
    if(getVisibility() != visibility) {
      if(visibility == View.VISIBLE || getVisibility() != View.GONE) {
        // The view stays visible while it fades out. It becomes GONE only in onAnimationEnd,
        // through mStatus.
        if(visibility == View.GONE) {
          mStatus = View.GONE;
          Animation aniFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_fast);
          aniFadeOut.setAnimationListener(this);
          startAnimation(aniFadeOut);
        } 
        else if(visibility == View.VISIBLE) {
          mStatus = View.VISIBLE;
          // A GONE view draws no animation, so it is shown before the fade in starts.
          super.setVisibility(View.VISIBLE);
          Animation aniFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_fast);
          aniFadeIn.setAnimationListener(this);
          startAnimation(aniFadeIn);
        }
      }
    }
  }
  
  @Override
  public void onAnimationEnd(Animation animation) {
    // Applies the state saved by setVisibility. This calls the superclass method directly, because
    // calling the overridden method here would start another animation.
    super.setVisibility(mStatus);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }
}
