/*
 * Builds a stacked avatar from four child ImageViews: a round-cropped head, an optional frame
 * image drawn over it, a VIP badge along the bottom edge and a role badge. Callers pass either a
 * bare URL or one of several user beans. The bean overload pulls out the URL, VIP status and role
 * tag and hands them to the five-argument setAvatarHead, which does the real work. That method
 * converts the dp sizes to pixels and starts asynchronous loads through two xUtils BitmapUtils
 * instances, one per image layer. It then sizes and places both badges synchronously from framePx.
 * A URL containing frame= carries a second, URL-encoded frame image address after that marker.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MyFriendsBean;
import com.fenvatix.patiread.data.MyPKData;
import com.fenvatix.patiread.data.MyRankingData;
import com.fenvatix.patiread.data.PersonalDataBean;
import com.fenvatix.patiread.data.PkData;
import com.fenvatix.patiread.data.PkHistoryData;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.data.UserData;
import com.fenvatix.patiread.data.UserInfoBean;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.URLDecoder;

/**
 * 整个头像部分的view
 *
 */

public class AvatarView extends RelativeLayout {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Separate loaders let the head loader carry its own loading and failure images, which
        // setAvatarHead configures, while the frame loader is left unconfigured.
        bitmapUtils = new BitmapUtils(context);
        aBitmapUtils = new BitmapUtils(context);

        // Children are added in the order head, frame, VIP badge, tag, so later ones draw over
        // earlier ones: the frame sits over the head and the tag sits over both.
        headImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(headImageView, params);
        headImageView.setImageResource(R.drawable.default_headimg);

        ivAvatarFrame = new ImageView(getContext());
        // The frame shares the head's params object at first; once a frame image loads,
        // setAvatarHead gives it its own centered framePx-square params.
        addView(ivAvatarFrame, params);

        vipImageView = new ImageView(getContext());
        // A fixed id is needed so the tag badge can be laid out ABOVE this view through getId().
        vipImageView.setId(Integer.MAX_VALUE - 999);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(vipImageView, mLayoutParams);

        tagImageview = new ImageView(getContext());
        addView(tagImageview, params);
    }

    /**
     * Images set on the returned view are replaced by the next setAvatarHead call or by a pending
     * head load when it completes.
     */
    public ImageView getHeadImageView() {
        return headImageView;
    }

    private static final String TAG = "AvatarView";

    private Context context;
    private ImageView headImageView;
    private ImageView ivAvatarFrame;
    private BitmapUtils bitmapUtils;
    private BitmapUtils aBitmapUtils;
    private ImageView vipImageView;
    private ImageView tagImageview;

    public ImageView getIvAvatarFrame() {
        return ivAvatarFrame;
    }

    /**
     * Passing VIP "0" and tag "1" keeps both badges hidden for a bare URL.
     */
    public void setAvatarHead(String url, final int frame_dp, final int head_dp) {
        setAvatarHead(url, frame_dp, head_dp,"0","1");
    }

    /**
     * Reads the URL, VIP status and tag from whichever supported bean is passed. For null or an
     * unsupported type the URL stays empty, so the call below shows the default head only.
     * Friend-list entries never show a VIP badge.
     */
    public void setAvatarHead(Object obj, final int frame_dp, final int head_dp) {
        String url = "";
        String vipStatus = "";
        String tag = "1";
        if (obj!=null) {
            // UserData, like MyRankingData below, always maps to tag "1", so these beans never get
            // a role badge.
            if (obj instanceof UserData){
                url=((UserData)obj).head_portrait;
                vipStatus = ((UserData)obj).isVip;
                tag = "1";
            }else if (obj instanceof UserBaseData){
                url = ((UserBaseData)obj).head_portrait;
                vipStatus = ((UserBaseData)obj).isVip;
                tag = ((UserBaseData)obj).tag;
            }else if (obj instanceof UserOutlineInfoData){
                url = ((UserOutlineInfoData)obj).avator;
                vipStatus = ((UserOutlineInfoData)obj).isVip;
                tag = ((UserOutlineInfoData)obj).tag;
            }else if (obj instanceof UserInfoBean){
                url = ((UserInfoBean)obj).avator;
                vipStatus = ((UserInfoBean)obj).isVip;
                tag = ((UserInfoBean)obj).tag;
            }else if (obj instanceof PersonalDataBean.UserInfoBean){
                url=((PersonalDataBean.UserInfoBean)obj).getHead_portrait();
                vipStatus = ((PersonalDataBean.UserInfoBean)obj).getIsVip();
                tag=((PersonalDataBean.UserInfoBean)obj).getTag();
            }else if (obj instanceof MyFriendsBean.FriendListBean){
                url=((MyFriendsBean.FriendListBean)obj).getFriendUrl();
                vipStatus="0";
                tag=((MyFriendsBean.FriendListBean)obj).getRole();
            }else if (obj instanceof MyRankingData){
                url=((MyRankingData)obj).head_portraits;;
                vipStatus = ((MyRankingData)obj).isVip;
                tag = "1";
            }else if (obj instanceof MyPKData){
                url=((MyPKData)obj).avator;;
                vipStatus = ((MyPKData)obj).isVip;
                tag = ((MyPKData)obj).tag;
            }else if (obj instanceof PkData){
                url=((PkData)obj).avator;;
                vipStatus = ((PkData)obj).isVip;
                tag = ((PkData)obj).tag;
            }else if (obj instanceof PkHistoryData){
                url=((PkHistoryData)obj).avator;;
                vipStatus = ((PkHistoryData)obj).isVip;
                tag = ((PkHistoryData)obj).tag;
            }
        }
        setAvatarHead(url,frame_dp,head_dp,vipStatus,tag);
    }

    /**
     * An empty URL clears the frame and badges and shows the default head. VIP
     * status "0"/"1"/"2" means none/regular/permanent, and tag "1"/"2"/"3" means
     * regular/teacher/official. Any other value hides that badge.
     */
    public void setAvatarHead(final String url, final int frame_dp, final int head_dp,String vipStatus,String tag) {
        // Both badges must be hidden here because the empty-URL path returns below, before the
        // badge code runs; without this, badges set by an earlier call would stay visible.
        if (TextUtils.isEmpty(url)){
            aBitmapUtils.display(ivAvatarFrame, null);
            vipImageView.setVisibility(GONE);
            tagImageview.setVisibility(GONE);
        }

        final int framePx = AppTools.dip2px(getContext(), frame_dp);
        final int headPx = AppTools.dip2px(getContext(), head_dp);
        // The role badge side is a fifth of the frame size. For example, framePx 100 gives a 20px
        // square, and because integer division truncates, framePx 104 also gives 20.
        int tagPX = framePx/5;
        MyLog.d(TAG, "frameDp = " + frame_dp + ",headDp = " + head_dp);
        MyLog.d(TAG, "framePx = " + framePx + ",headPx = " + headPx);
        if (TextUtils.isEmpty(url)) {
            // The default head is center-cropped to a headPx square and then rounded, the same
            // treatment a loaded head gets in the framed branch.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_headimg);
            Bitmap defaultTarget = BitmapUtil.centerSquareScaleBitmap(defaultBitmap, headPx);
            Bitmap defaultR = BitmapUtil.createRoundImage(defaultTarget);
            headImageView.setImageBitmap(defaultR);
            return;
        }
        // The round default is rebuilt on each call because headPx can differ between calls. The
        // same bitmap serves as both the placeholder and the failure image on the head loader.
        Bitmap failLoadingImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_headimg);
        failLoadingImage = BitmapUtil.centerSquareScaleBitmap(failLoadingImage, headPx);
        Bitmap failLoadingImageFinal = BitmapUtil.createRoundImage(failLoadingImage);
        bitmapUtils.configDefaultLoadFailedImage(failLoadingImageFinal);//下载失败默认显示
        bitmapUtils.configDefaultLoadingImage(failLoadingImageFinal);// 默认显示


        if (url.contains("frame=")){//下载的是有框头像和无框头像2张图片  先下载框框 再下载头像
            String decodeUrl = "";
            // This takes everything after the first "frame=" (6 characters) up to the end of the
            // string and URL-decodes it into the frame address; for example, a URL ending in
            // ?frame=a%2Fb gives a/b. The head is still requested with the full URL, query
            // included.
            String splitUrl = url.substring(url.indexOf("frame=") + 6);
            try {
                decodeUrl = URLDecoder.decode(splitUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                // On a decode error nothing is loaded and the badge code below is skipped, so the
                // views keep whatever an earlier call set.
                return;
            }
            aBitmapUtils.display(ivAvatarFrame, decodeUrl, new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The frame bitmap is forced to a framePx square and its view gets matching
                    // centered params, so the frame spans framePx while the head inside it stays
                    // headPx.
                    bitmap = BitmapUtil.fixImage(bitmap,framePx,framePx);
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(framePx,framePx);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ivAvatarFrame.setLayoutParams(params);
                    ivAvatarFrame.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    MyLog.e(TAG, "头像框加载失败 " + uri);
                }
            });

            bitmapUtils.display(headImageView, url,new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    bitmap = BitmapUtil.centerSquareScaleBitmap(bitmap, headPx);
                    bitmap = BitmapUtil.createRoundImage(bitmap);
                    headImageView.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    MyLog.e(TAG, "头像加载失败 " + uri);
                    // This rebuilds the same round default used as the configured failure image
                    // and sets it directly on the head view.
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_headimg);
                    bitmap = BitmapUtil.centerSquareScaleBitmap(bitmap, headPx);
                    bitmap = BitmapUtil.createRoundImage(bitmap);
                    headImageView.setImageBitmap(bitmap);
                }
            });
        }else{
            // This clears any frame left by an earlier framed URL before a frameless head is
            // loaded.
            aBitmapUtils.display(ivAvatarFrame, null);
            bitmapUtils.display(headImageView, url,new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    bitmap = BitmapUtil.centerSquareScaleBitmap(bitmap, framePx);
                    bitmap = BitmapUtil.createRoundImage(bitmap);
                    headImageView.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    MyLog.e(TAG, "头像加载失败 " + uri);
                }
            });
        }
        //判断是不是会员
        if (TextUtils.equals(vipStatus,"0")){//非会员
            vipImageView.setVisibility(GONE);
        }else if (TextUtils.equals(vipStatus,"1")){//普通会员
            vipImageView.setVisibility(VISIBLE);
            Bitmap commonVip = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_general_vip);
            // The badge width is four fifths of framePx and its height is 4*framePx*69/835.
            // Multiplying before dividing limits truncation to the final step; for example,
            // framePx 100 gives 80 by 33, since 27600/835 truncates to 33.
            commonVip = BitmapUtil.zoom(commonVip,4*framePx/5,4*framePx*69/835);
            vipImageView.setImageBitmap(commonVip);
        }else if (TextUtils.equals(vipStatus,"2")){//永久会员
            vipImageView.setVisibility(VISIBLE);
            Bitmap permanentVip = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_always_vip);
            permanentVip = BitmapUtil.zoom(permanentVip,4*framePx/5,4*framePx*69/835);
            vipImageView.setImageBitmap(permanentVip);
        }else {
            vipImageView.setVisibility(GONE);
        }
        //判断是什么用户
        if (TextUtils.equals("1",tag)){//普通用户
            tagImageview.setVisibility(GONE);
        }else if (TextUtils.equals("2",tag)){//老师
            // An empty vipStatus counts as non-VIP here, matching the VIP branch above that hides
            // the badge. Without VIP, the teacher badge sits in the bottom-right corner inset by
            // 5dp. With VIP, it is placed above the VIP badge, and the negative 3dp bottom margin
            // pulls it down to overlap that badge's top.
            if (TextUtils.isEmpty(vipStatus)||TextUtils.equals(vipStatus,"0")){//不是会员
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = AppTools.dip2px(context,5);
                params.rightMargin = AppTools.dip2px(context,5);
                tagImageview.setLayoutParams(params);
            }else {//是会员的
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ABOVE,vipImageView.getId());
                params.bottomMargin = -AppTools.dip2px(context,3);
                tagImageview.setLayoutParams(params);
            }
            tagImageview.setVisibility(VISIBLE);
            Bitmap teacherBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_is_teacher);
            teacherBitmap = BitmapUtil.zoom(teacherBitmap,tagPX,tagPX);
            tagImageview.setImageBitmap(teacherBitmap);
        }else if (TextUtils.equals("3",tag)){//官方

            // The placement matches the teacher badge, except that with VIP the overlap onto the
            // VIP badge is 10dp instead of 3dp.
            if (TextUtils.isEmpty(vipStatus)||TextUtils.equals(vipStatus,"0")){//不是会员
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = AppTools.dip2px(context,5);
                params.rightMargin = AppTools.dip2px(context,5);
                tagImageview.setLayoutParams(params);
            }else {//是会员的
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ABOVE,vipImageView.getId());
                params.bottomMargin = -AppTools.dip2px(context,10);
                tagImageview.setLayoutParams(params);
            }
            tagImageview.setVisibility(VISIBLE);
            Bitmap officialBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_official);
            officialBitmap = BitmapUtil.zoom(officialBitmap,tagPX,tagPX);
            tagImageview.setImageBitmap(officialBitmap);
        }else {
            // Any tag other than "1", "2" or "3", including null, hides the role badge.
            tagImageview.setVisibility(GONE);
        }
    }
}
