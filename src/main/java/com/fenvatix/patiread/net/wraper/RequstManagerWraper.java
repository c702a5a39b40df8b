/*
 * Builds full address strings for a remote HTTP API and one web page, and holds a set of named
 * response status numbers. Each static method appends a fixed path to ApiUrl, or to H5Url in one
 * case, and returns the result. Nothing here sends a request or keeps changing state. Both bases
 * are read from system properties once, when the class is initialized, so the properties must be
 * set before the first call reaches this class; later changes are ignored. The concatenation adds
 * no separator, so every path depends on its base ending in a slash.
 */
package com.fenvatix.patiread.net.wraper;

public class RequstManagerWraper {
	
	
	/**
	 * This is an instance field, unlike everything else here, so it is reached only through an
	 * instance even though all methods are static. It holds the fully qualified class name.
	 */
	public final String TAG = RequstManagerWraper.class.getName();
	/** The system properties patiread.api.url and patiread.h5.url point these at another backend. */
	public final static String ApiUrl = System.getProperty("patiread.api.url", "http://api.readapp.example/");
	/**
	 * Only get_DownloadUrl uses this base, and the same trailing-slash rule applies.
	 */
	public final static String H5Url = System.getProperty("patiread.h5.url", "http://readapp.example/");
	
	/**
	 * These int fields are compile-time constants, so Java copies their values into every class
	 * that references them. A changed number reaches a caller only after that caller is recompiled
	 * as well. The values 200, 400, 404 and 500 match the standard HTTP numbers.
	 */
	public final static int ResponseDataOK 					 	 = 200;
	public final static int ResponseDataApi_Err					 = 404;
	public final static int ResponseDataServer_Err			 	 = 500;
	public final static int ResponseDataArgument_Err			 = 400;
	/**
	 * The HTTP standard does not assign the values 510 to 518 used here; their meaning rests only
	 * on the field names. No constant here uses 514 or 516.
	 */
	public final static int ResponseDataNotLogin_Err			 = 512;
	public final static int ResponseDataRepeatLogin_Err		   = 513;
	public final static int ResponseDataDigest_Err			     = 510;
	public final static int ResponseDataRepetSumbit_Err		   = 511;
	public final static int ResponseUserDataNoComplete_Err	   = 515;
	public final static int ResponseUserDataNoBind_Err		   = 517;
	public final static int ResponseContentBeRefuse_Err		   = 518;



//	用户登录
	public static String login(){

		// The method is named login, but the path segment it targets is thirdLogin.
		return ApiUrl + "ptMember/thirdLogin";
	}

//	用户退出登录
	public static String logout(){

		return ApiUrl + "ptMember/logout";
	}

	//	发送验证码
	public static String sendVerifyNum(){

		return ApiUrl + "ptMember/sendVerifyNum";
	}

	//	完成分享事件
	public static String shareEvent(){

		// This uses the "statistics" segment instead of a pt-prefixed controller, as
		// get_StatisticsClickUrl does at the end.
		return ApiUrl + "statistics/share";
	}

//	上报Push token
	public static String set_PushToken(){

		// ApiUrl is not a constant, so each call builds a new String. Compare results with equals,
		// never with ==.
		return ApiUrl + "ptMessage/setPushToken";
	}

//	根据条件搜索用户
	public static String searchUserList(){

		return ApiUrl + "ptRead/searchUserList";
	}

//	搜索文字
	public static String searchUrl(){

		return ApiUrl + "ptIndex/search";
	}


//	分类广场朗读列表
	public static String get_SquareReadList(){

		return ApiUrl + "ptRead/getSquareReadList";
	}

//	得到朗读的具体内容
	public static String get_ReadInfo(){

		return ApiUrl + "ptRead/getReadInfo";
	}

//	朗读课本列表
	public static String get_TextBookVersionList(){

		return ApiUrl + "ptRead/getTextbookVersionList";
	}

//	获取每个版本下的教材List
	public static String get_TextBookList(){

		return ApiUrl + "ptRead/getTextbookList";
	}

//	获取每个版本教材里面的课文List
	public static String get_ReadTextList(){

		// The path spells "getReadtextList" with a lower-case t, unlike the method name. The
		// string is sent exactly as written, so keep its casing when editing.
		return ApiUrl + "ptRead/getReadtextList";
	}

//	得到课文的内容
	public static String get_ReadTextInfo(){

		return ApiUrl + "ptRead/getReadtextInfo";
	}

//	获取排行榜
	public static String get_RankingList(){

		return ApiUrl + "ptRead/getRankingList";
	}

// 提交录音文件
	public static String submitRecordingFile(){

		return ApiUrl + "ptRead/submitRecordingFile";
	}

// 审核背诵文件的打分情况
	public static String auditReciteScore(){

		return ApiUrl + "ptRead/auditReciteScore";
	}


//	得到赠送鲜花的用户列表
	public static String get_GiveUserList(){

		return ApiUrl + "ptRead/getGiveUserList";
	}

//	执行赠送鲜花操作
	public static String giveFlowerOperate(){

		return ApiUrl + "ptRead/giveFlowerOperate";
	}

//	删除朗读
	public static String deleteRead(){

		return ApiUrl + "ptRead/deleteRead";
	}

//	发布朗读
	public static String publishRead(){

		return ApiUrl + "ptRead/publishRead";
	}

//	用户的详细信息
	public static String get_UserPage(){

		return ApiUrl + "ptMember/getUserPage";
	}

//	用户的朗读列表
	public static String get_UserReadList(){

		return ApiUrl + "ptRead/getUserReadList";
	}

//	用户的关注列表
	public static String get_UserFollowList(){

		return ApiUrl + "ptMember/getUserFollowList";
	}

//	用户的粉丝列表
	public static String get_UserFansList(){

		return ApiUrl + "ptMember/getUserFansList";
	}

//	进入"我"的首页
	public static String get_MyPage(){

		return ApiUrl + "ptMember/getMyPage";
	}

//	得到自己的详细信息
public static String get_MyUserInfo(){

	return ApiUrl + "ptMember/getMyUserInfo";
	}

//	修改用户的信息
	public static String updateUserInfo(){

	return ApiUrl + "ptMember/updateUserInfo";
	}


//	我的朗读列表
	public static String get_MyReadList(){

		return ApiUrl + "ptRead/getMyReadList";
	}

//	得到自己的关注列表
	public static String get_MyFollowList(){

		return ApiUrl + "ptMember/getMyFollowList";
	}

//	得到自己的粉丝列表
	public static String get_MyFansList(){

		return ApiUrl + "ptMember/getMyFansList";
	}

//	执行关注事件
	public static String addFollowEvent(){

		return ApiUrl + "ptMember/addFollowEvent";
	}

//	删除关注事件
	public static String deleteFollowEvent(){

		return ApiUrl + "ptMember/deleteFollowEvent";
	}

//	得到我的消息列表
	public static String get_MessageList(){

		return ApiUrl + "ptMessage/getMessageList";
	}

//	宝箱
	public static String get_MyTreasure(){

		return ApiUrl + "ptMember/getMyTreasure";
	}

//	等级
	public static String get_MyLevel(){

		return ApiUrl + "ptMember/getMyLevel";
	}



/*	意见反馈*/
	public static String addFeedback(){

		return ApiUrl + "ptMember/addFeedback";
	}

//	完成设置分享事件
	public static String setShareEvent(){

		return ApiUrl + "ptMember/setShareEvent";
	}

//	排行榜
	public static String getReadRankingByScore(){

		return ApiUrl + "ptRead/getReadRankingByScore";
	}

//	听别人文章事件
	public static String set_ListenReadEvent(){

		return ApiUrl + "ptRead/setListenReadEvent";
	}


//	得到评论列表
	public static String get_CommentList(){

		return ApiUrl + "ptRead/getCommentList";
	}


// 提交评论
	public static String submit_CommentUrl(){

		// This targets ptRead/submitComment. submitCommentUrl below shares the action name but
		// targets ptGroup, so the two are not interchangeable despite their near-identical names.
		return ApiUrl + "ptRead/submitComment";
	}

/* 圈子*/
//	评论
	public static String submitCommentUrl(){

		// This and the methods down to getTextbookStructureUrl build paths for the group-feed and
		// class features, under ptGroup, ptClass and ptMember.
		return ApiUrl + "ptGroup/submitComment";
	}

	//加入班级
	public static String joinClassUrl(){

		return ApiUrl + "ptClass/joinClass";
	}

	//退出班级
	public static String quitClassUrl(){

		return ApiUrl + "ptClass/quitClass";
	}

	//编辑班级
	public static String editClassUrl(){

		return ApiUrl + "ptClass/editClass";
	}

	//获取首页们feed列表
	public static String getFeedListUrl(){

		return ApiUrl + "ptGroup/getFeedList";
	}

	//获取我的feed列表
	public static String getUserFeedListUrl(){

		return ApiUrl + "ptGroup/getUserFeedList";
	}


	//获取feed详情
	public static String getFeedInfoUrl(){

		return ApiUrl + "ptGroup/getFeedInfo";
	}


	//举报帖子
	public static String reportPostUrl(){

		return ApiUrl + "ptGroup/reportPost";
	}

	//获取班级的朗读列表
	public static String getClassReadListUrl(){

		return ApiUrl + "ptClass/getClassReadList";
	}

	//获取班级圈的feed列表
	public static String getClassFeedListUrl(){

		return ApiUrl + "ptGroup/getClassFeedList";
	}

	//发帖
	public static String submitFeedUrl(){

		return ApiUrl + "ptGroup/submitFeed";
	}

	//申请老师
	public static String applyTeacherUrl(){

		return ApiUrl + "ptMember/applyTeacher";
	}

	//获取老师信息
	public static String getTeacherInfoUrl(){

		return ApiUrl + "ptMember/getTeacherInfo";
	}

	//获取我的班级列表
	public static String getMyClassListUrl(){

		return ApiUrl + "ptClass/getMyClassList";
	}

	//获取学生列表
	public static String getStudentListUrl(){

		return ApiUrl + "ptClass/getStudentList";
	}

	//删除班级
	public static String deleteClassUrl(){

		return ApiUrl + "ptClass/deleteClass";
	}

	//删除班级成员
	public static String deleteClassMemberUrl(){

		return ApiUrl + "ptClass/deleteClassMember";
	}

	//获取班级主页
	public static String getClassHomepageUrl(){

		return ApiUrl + "ptClass/getClassHomepage";
	}

	//获取班级基础状态
	public static String getClassBaseStatusUrl(){

		return ApiUrl + "ptClass/getClassBaseStatus";
	}

	//获取班级课本教材结构
	public static String getTextbookStructureUrl(){

		return ApiUrl + "ptClass/getTextbookStructure";
	}
	//我的PK

	public static String getMyPkInfoUrl(){

		// This returns the same string as get_MyPKInfoUrl further down. A change to this path must
		// be made in both methods to keep callers of either in step.
		return ApiUrl + "ptPk/getMyPkInfo";
	}

	//宝箱页
	public static String getchestUrl(){

		// This targets ptMember/chest, a different path from get_MyTreasure's
		// ptMember/getMyTreasure, even though both are labelled as the treasure box.
		return ApiUrl + "ptMember/chest";
	}

	//点击 邀请阅读人
	public static String setInviteMeUrl(){

		return ApiUrl + "ptMember/setInviteMe";
	}

	//换头像框
	public static String getexchangeAvatorFrameUrl(){

		// Exchanging a frame goes through ptTrade, setting it goes through ptMember in
		// setAvatorFrameUrl, and listing frames goes through ptItem.
		return ApiUrl + "ptTrade/exchangeAvatorFrame";
	}

	//设置头像框
	public static String setAvatorFrameUrl(){

		return ApiUrl + "ptMember/setAvatorFrame";
	}

	//头像框列表
	public static String getavatorFrameListUrl(){

		return ApiUrl + "ptItem/avatorFrameList";
	}

	//排行榜基础数据
	public static String getMyRankBaseDataUrl(){

		return ApiUrl + "ptMember/getMyRankBaseData";
	}

	//排行榜pk数量
	public static String getpkRankUrl(){

		return ApiUrl + "ptMember/pkRank";
	}

	//排行榜分数
	public static String getscoreRankUrl(){

		return ApiUrl + "ptMember/scoreRank";
	}

	//排行榜享读币
	public static String getptbRankUrl(){

		return ApiUrl + "ptMember/ptbRank";
	}

	//享读币交易记录
	public static String getptbTradeHstUrl(){

		return ApiUrl + "ptMember/ptbTradeHst";
	}

	//老师班级家庭作业
	public static String editClassHomeworkUrl(){

		return ApiUrl + "ptClass/editClassHomework";
	}

	//商城保存地址
	public static String save_AddressUrl(){

		return ApiUrl + "ptMember/saveAddress";
	}

	//商城删除地址
	public static String delete_AddressUrl(){

		return ApiUrl + "ptMember/delAddress";
	}

	//商城地址列表
	public static String get_AddressListUrl(){

		return ApiUrl + "ptMember/addressList";
	}

	//商城我买的商品列表
	public static String get_BoughtListUrl(){

		return ApiUrl + "ptMember/boughtItemList";
	}

	//商城商品详情
	public static String get_CommodityDetailUrl(){

		return ApiUrl + "ptItem/detail";
	}

	//商城确认兑换
	public static String get_ConfrmExchangeUrl(){

		// Confirming and exchanging are separate ptTrade paths. The get_ prefix only marks a URL
		// getter and says nothing about the HTTP method the caller uses.
		return ApiUrl + "ptTrade/confirmExchange";
	}

	//商城兑换商品
	public static String get_ExchangeItemUrl(){

		return ApiUrl + "ptTrade/exchangeItem";
	}

	//享读币列表
	public static String get_PtbListUrl(){

		return ApiUrl + "ptItem/ptbList";
	}

	//享读币商城——>支付宝下单信息获取
	public static String get_AlipayInitUrl(){

		return ApiUrl + "ptTrade/alipayInit";
	}

	//享读币商城——>微信下单信息获取
	public static String get_WeixinpayInitUrl(){

		return ApiUrl + "ptTrade/wxpayInit";
	}

	//PK中心——>我的PK
	public static String get_MyPKInfoUrl(){

		return ApiUrl + "ptPk/getMyPkInfo";
	}

	//PK中心——>PK好友列表
	public static String get_PKUserListUrl(){

		// The PK friend list uses the generic action name getUserList under ptPk. It is distinct
		// from ptRead/searchUserList, which is built by searchUserList.
		return ApiUrl + "ptPk/getUserList";
	}

	//PK中心——>实物兑换物流详情
	public static String get_LogisticsInfoUrl(){

		return ApiUrl + "ptMember/logisticsInfo";
	}

	//班级管理
	public static String getClassManagerUrl(){

		return ApiUrl + "ptClass/manager";
	}

	//首页——》老师主页
	public static String get_TeacherHomeUrl(){

		return ApiUrl + "ptClass/teacherHome";
	}

	//发布作业
	public static String get_PublishHomeworkUrl(){

		// Despite the get_ prefix, the path ends in "store" under ptClassHomework.
		return ApiUrl + "ptClassHomework/store";
	}

	//催交作业
	public static String get_alertHomeworkUrl(){

		return ApiUrl + "ptClassHomework/urge";
	}

	//老师监控作业列表
	public static String get_ClassMemberHomeworkListUrl(){

		return ApiUrl + "ptClassHomework/memberHomeworkList";
	}

	//学生作业列表
	public static String get_MemberHomeworkListUrl(){

		return ApiUrl + "ptClassMember/homeworkList";
	}

	//学生主页
	public static String get_MemberHomeUrl(){

		return ApiUrl + "ptClass/memberHome";
	}

	//学生作业朗读列表
	public static String get_MemberHomeworkReadListUrl(){

		return ApiUrl + "ptClassHomework/memberHomeworkReadList";
	}

	//设置班级助手
	public static String get_setAssistantUrl(){

		return ApiUrl + "ptClass/setAssistant";
	}

	//邀请码
	public static String get_InviteCodeUrl(){

		return ApiUrl + "ptMember/inviteCode";
	}

	//签到表
	public static String get_SignTableUrl(){

		return ApiUrl + "ptIndex/signTable";
	}

	//签到
	public static String get_SignUrl(){

		// Signing in and reading the sign table are separate paths under ptIndex.
		return ApiUrl + "ptIndex/sign";
	}

	//启动页
	public static String get_StartScreenUrl(){

		return ApiUrl + "ptCommon/startup";
	}

	//教材版本排行榜
	public static String get_TextbookVersionRankingUrl(){

		return ApiUrl + "ptRead/textbookVersionRankingList";
	}

	//发起PK
	public static String get_LaunchPKUrl(){

		// Launching, confirming and submitting the result of a challenge all use ptRead, not ptPk,
		// where the other PK paths live.
		return ApiUrl + "ptRead/launchChallenge";
	}

	//确认PK
	public static String get_ConfirmPK(){

		return ApiUrl + "ptRead/confirmChallenge";
	}

	//提交PK结果
	public static String get_PKResultUrl(){

		return ApiUrl + "ptRead/submitChallengeResult";
	}

	//下载页面
	public static String get_DownloadUrl() {

		// This is the only page address here, and it is built from H5Url, so overriding
		// patiread.api.url does not move it.
		return H5Url + "Weixin/Index/index";
	}

	/**统计**/
	//统计点击
	public static String get_StatisticsClickUrl(){

		// This shares the "statistics" segment with shareEvent.
		return ApiUrl + "statistics/click";
	}
}
