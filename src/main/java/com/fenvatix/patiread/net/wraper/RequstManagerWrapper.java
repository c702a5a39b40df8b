/*
 * Builds the request addresses the app uses. Every static method takes no arguments and returns
 * one of two base strings, ApiUrl or H5Url, with a fixed relative path appended. The constants at
 * the end hold page addresses and numeric result codes. Both bases are read with
 * System.getProperty when the class initializes, and they are final, so a property must be set
 * before the class is first touched; setting it later changes nothing. The paths carry no leading
 * slash, so each base must end with '/', as both defaults do.
 */
package com.fenvatix.patiread.net.wraper;

public class RequstManagerWrapper {

    /**
     * This is the only member that is not static, so it can be reached only through an object of
     * this class. Its text is a hand-written literal, not taken from the class name, so renaming
     * the class leaves it unchanged.
     */
    public final String TAG = "com.fenvatix.patiread.net.wraper.RequstManagerWraper";

        /**
         * The system property patiread.api.url points the app at another backend (the stand-in on this
         * machine); without it the app's own address is used.
         */
        public final static String ApiUrl = System.getProperty("patiread.api.url", "https://api.reading-app.example/");
        /**
         * Base for browser-facing pages rather than API calls, and the same trailing-slash rule
         * applies. The system property patiread.h5.url replaces it.
         */
        public final static String H5Url = System.getProperty("patiread.h5.url", "https://reading-app.example/");



    /**
     * This is built on H5Url rather than ApiUrl, so patiread.h5.url redirects it. Both bases come
     * from a method call, so they are not compile-time constants. This method and every getter
     * below therefore concatenate at run time and return a new String on each call; compare
     * results with equals, not ==.
     */
    static public String get_DownloadUrl() {
        return H5Url + "Weixin/Index/index";
    }

    /**
     * The base supplies the separating slash. If patiread.api.url were set to host/api with no
     * trailing '/', this would return host/apiuser/index instead of host/api/user/index.
     */
    static public String getUserInfoUrl(){
        return ApiUrl + "user/index";
    }
    /**
     * get_UserReadList further down returns this same path. The two are separate literals, so
     * editing one leaves the other unchanged.
     */
    static public String getUserReadListUrl(){
        return ApiUrl + "ptRead/getUserReadList";
    }
    static public String get_ReadRankingListUrl(){
        return ApiUrl + "ptMember/rankingList";
    }
    /**
     * The ranking getters are spread over three path prefixes. This one and get_ReadRankingListUrl
     * use ptMember, get_TextbookVersionRankingUrl and get_RankingList use ptRead, and
     * get_PKRankingUrl uses discovery, so a backend move needs each literal checked.
     */
    static public String get_RewardRankingUrl(){
        return ApiUrl + "ptMember/rewardRanking";
    }

    static public String get_SquareReadList(){

        return ApiUrl + "ptRead/getSquareReadList";
    }

    /**
     * This returns the same string as index(). Likewise get_OutsideFilter matches filter(), and
     * get_OutsideBookDetail matches extrareadDetail(). Each pair is written as independent
     * literals, so both members of a pair must be edited together to stay equal.
     */
    static public String get_OutsideList(){

        return ApiUrl + "extrareading/index";
    }

    static public String get_OutsideBookDetail(){

        return ApiUrl + "extrareading/detail";
    }


    static public String get_OutsideFilter(){

        return ApiUrl + "extrareading/filter";
    }

    static public String get_DiscoveryIndexUrl(){

        return ApiUrl + "discovery/index";
    }

    static public String get_IllustrationCategory(){
        return ApiUrl + "illustration/category";
    }

    static public String get_IllustrationList(){
        return ApiUrl + "illustration/batchget";
    }

    /**
     * Creating and saving a plan use two different paths, plan/create and plan/save, so one cannot
     * stand in for the other.
     */
    static public String get_PlanCreateUrl(){
        return ApiUrl + "plan/create";
    }

    static public String get_SavePlanUrl(){
        return ApiUrl + "plan/save";
    }

    /**
     * The three ptIndex sign getters differ only in their last path segment. All three go through
     * ApiUrl, so they always move together when the base is overridden.
     */
    static public String get_SignUrl(){
        return ApiUrl + "ptIndex/sign";
    }

    static public String get_SignTableUrl(){
        return ApiUrl + "ptIndex/signTable";
    }

    static public String get_RepairSignUrl(){
        return ApiUrl + "ptIndex/repair";
    }

    static public String get_CommodityDetailUrl(){
        return ApiUrl + "ptItem/detail";
    }

    //获取课外书页面的地址
    static public String index(){
        return ApiUrl + "extrareading/index";
    }

    //过滤
    static public String filter(){
        return ApiUrl + "extrareading/filter";
    }

    //书籍详情
    static public String extrareadDetail(){
        return ApiUrl + "extrareading/detail";
    }

    static public String get_AdvertisementUrl(){

        return ApiUrl + "ptIndex/advertisement";
    }

    static public String getVipCommodityItemUrl(){

        return ApiUrl + "ptItem/vipitems";
    }

    /**
     * getRechargeUrl, written on one line further down, returns this same ptItem/ptbList path.
     */
    static public String get_PtbListUrl(){

        return ApiUrl + "ptItem/ptbList";
    }

    static public String get_ExchangeItemUrl(){

        return ApiUrl + "ptTrade/exchangeItem";
    }

    static public String get_ConfrmExchangeUrl(){

        return ApiUrl + "ptTrade/confirmExchange";
    }

    static public String get_BoughtListUrl(){

        return ApiUrl + "ptMember/boughtItemList";
    }

    static public String get_LogisticsInfoUrl(){

        return ApiUrl + "ptMember/logisticsInfo";
    }

    static public String get_WithdrawPriceList(){

        return ApiUrl + "ptTrade/priceList";
    }

    static public String get_wxTransfersUrl(){

        return ApiUrl + "ptTrade/wxTransfers";
    }

    static public String get_RewardListUrl(){

        return ApiUrl + "ptRead/rewardList";
    }

    static public String get_WXRewardInitUrl(){

        return ApiUrl + "ptTrade/wxRewardInit";
    }


    static public String get_WeixinpayInitUrl(){

        return ApiUrl + "ptTrade/wxpayInit";
    }


    static public String get_AlipayInitUrl(){

        return ApiUrl + "ptTrade/alipayInit";
    }

    static public String get_AlipayRewardInitUrl(){

        return ApiUrl + "ptTrade/alipayRewardInit";
    }

    static public String get_wxAcountUrl(){
        return ApiUrl + "ptMember/wxAccount";
    }


    static public String get_IndexUrl(){

        return ApiUrl + "ptIndex/index";
    }

    static public String get_MemberHomeUrl(){

        return ApiUrl + "ptClass/memberHome";
    }

    static public String get_TeacherHomeUrl(){

        return ApiUrl + "ptClass/teacherHome";
    }

    /**
     * The homework getters are split between ptClassMember and ptClassHomework. Renaming either
     * prefix means editing each literal that uses it, because no shared prefix constant exists.
     */
    static public String get_MemberHomeworkListUrl(){

        return ApiUrl + "ptClassMember/homeworkList";
    }

    static public String get_MemberHomeworkReadListUrl(){

        return ApiUrl + "ptClassHomework/memberHomeworkReadList";
    }

    static public String get_ClassMemberHomeworkListUrl(){

        return ApiUrl + "ptClassHomework/memberHomeworkList";
    }

    static public String get_PublishHomeworkUrl(){

        return ApiUrl + "ptClassHomework/store";
    }

    static public String get_TeacherCommentUrl(){

        return ApiUrl + "ptClassHomework/comment";
    }

    static public String get_verifyLoginNumberUrl() {
        return ApiUrl + "ptMember/ptLoginAccount";
    }

    static public String get_TextbookVersionRankingUrl(){

        return ApiUrl + "ptRead/textbookVersionRankingList";
    }

    /**
     * This and get_PKRankingTopNUrl share the discovery prefix with get_DiscoveryIndexUrl, not the
     * ptPk prefix that the PK info getters use.
     */
    static public String get_PKRankingUrl(){

        return ApiUrl + "discovery/pkRanking";
    }


    static public String get_PKRankingTopNUrl(){

        return ApiUrl + "discovery/pkRankingTopN";
    }

    static public String get_SetShowPhotosUrl() {
        return ApiUrl + "photo/setShowPhotos";
    }


    // 反馈接口
    static public String getFeedbackUrl() {
        return ApiUrl + "user/feedBack";
    }

    /**
     * This points to the same page as the VIP_LEVEL_URL constant, but it is rebuilt on each call
     * instead of once at class load. H5Url is final, so both always hold equal text.
     */
    static public String get_RanksdescUrl() {
        return H5Url + "h5/app/ranksdesc.html";
    }

    static public String get_PKUserListUrl(){
        return ApiUrl + "ptPk/getUserList";
    }

    /**
     * getMyPkInfoUrl further down returns an equal string built from its own literal.
     */
    static public String get_MyPKInfoUrl(){
        return ApiUrl + "ptPk/getMyPkInfo";
    }

    static public String getApplyReaderUrl() {
        return ApiUrl + "reader/apply";
    }

    static public String getReaderMainUrl(){
        return ApiUrl + "reader/index";
    }

    static public String getWorksDetailsUrl(){
        return ApiUrl + "reader/detail";
    }
    static public String getMyWorksUrl(){
        return ApiUrl + "reader/works";
    }
    static public String addWorksUrl(){
        return ApiUrl + "reader/addWorks";
    }
    static public String changeIntroduce(){
        return ApiUrl + "reader/brief";
    }

    static public String getReadHistoryUrl(){
        return ApiUrl + "history/readHistory";
    }

    // 领取荣誉礼包
    static public String getHonorGiftUrl() {
        return ApiUrl + "honor/honorReceive";
    }


    static public String getAlbumUrl() {
        return ApiUrl + "photo/photoList";
    }

    static public String getDeletePictureUrl() {
        return ApiUrl + "photo/photoDelete";
    }

    static public String getMyRankBaseDataUrl() {
        return ApiUrl + "ptMember/getMyRankBaseData";
    }

    /**
     * This posts to statistics/share, while setShareEvent uses ptMember/setShareEvent. Despite the
     * similar names, they are different endpoints and not aliases.
     */
    static public String shareEvent(){
        return ApiUrl + "statistics/share";
    }

    static public String getWalletUrl() {
        return ApiUrl + "ptMember/wallet";
    }

    static public String getMyBuyBookUrl(){
        return ApiUrl + "user/readings";
    }

    /**
     * This is the same path as get_PtbListUrl, so either method yields an equal string.
     */
    static public String getRechargeUrl () { return  ApiUrl + "ptItem/ptbList"; }

    static public String getptbTradeHstUrl() { return  ApiUrl + "ptMember/ptbTradeHst"; }

    static public String getscoreRankUrl(){return ApiUrl + "ptMember/scoreRank";}


    static public String getpkRankUrl(){return ApiUrl + "ptMember/pkRank";}


    static public String getptbRankUrl(){return ApiUrl + "ptMember/ptbRank";}

    static public String getchestUrl(){return ApiUrl + "ptMember/chest";}

    static public String getAvatorFrameListUrl(){return ApiUrl + "ptItem/avatorFrameList";}

    static public String getexchangeAvatorFrameUrl(){return ApiUrl + "ptTrade/exchangeAvatorFrame";}

    static public String setAvatorFrameUrl(){return ApiUrl + "ptMember/setAvatorFrame";}

    /**
     * The ptGroup getters from here through topicPostsUrl each repeat the prefix in their own
     * literal. Moving that group on the backend means editing every one of them.
     */
    static public String circleHeaderUrl(){return ApiUrl + "ptGroup/header";}

    /**
     * The topic follow calls (setFollowTopicUrl, followTopicList, cancelFollowUrl) live under
     * topic. The user follow calls (addFollowEvent, deleteFollowEvent) live under ptMember. Keep
     * the two sets apart.
     */
    static public String setFollowTopicUrl(){return ApiUrl + "topic/setFollow";}

    static public String followTopicList(){return ApiUrl + "topic/follow";}

    static public String cancelFollowUrl(){return ApiUrl + "topic/cancelFollow";}

    static public String topicsearchUrl(){return ApiUrl + "topic/search";}

    static public String topicaddUrl(){return ApiUrl + "topic/add";}

    static public String nearbyPostsUrl(){return ApiUrl + "ptGroup/nearbyPosts";}

    static public String getMallAdUrl(){return ApiUrl + "ptItem/mallAdvertising";}

    static public String getFeedListUrl(){return ApiUrl + "ptGroup/getFeedList";}

    static public String getUserFeedListUrl(){return ApiUrl + "ptGroup/getUserFeedList";}

    static public String getFeedInfoUrl(){return ApiUrl + "ptGroup/getFeedInfo";}

    static public String submitCommentUrl(){return ApiUrl + "ptGroup/submitComment";}

    static public String submitFeedUrl(){return ApiUrl + "ptGroup/submitFeed";}

    static public String reportPostUrl(){return ApiUrl + "ptGroup/reportPost";}

    static public String savePostUrl(){return ApiUrl + "ptGroup/savePost";}

    static public String createPost() { return ApiUrl + "ptGroup/createPost"; }

    //圈子接口
    static public String topicPostsUrl(){return ApiUrl + "ptGroup/topicPosts";}

    static public String getUserPhoneNumberUrl() {
        return ApiUrl + "ptInstall/Phone";
    }

    static public String getImageCodeUrl() {
        return ApiUrl + "ptInstall/GraphicCode";
    }

    static public String checkImageCodeStrUrl() {
        return ApiUrl + "ptInstall/isGrapjoc";
    }

    /**
     * getLoginUrl and login() below return different ptMember paths, so they are not
     * interchangeable.
     */
    static public String getLoginUrl() {
        return ApiUrl + "ptMember/ptLoginTrild";
    }

    static public String login() {
        return ApiUrl + "ptMember/thirdLogin";
    }

    static public String logout() {
        return ApiUrl + "ptMember/logout";
    }

    static public String sendVerifyNum() {
        return ApiUrl + "ptMember/sendVerifyNum";
    }

    static public String updatePasswordUrl() {
        return ApiUrl + "ptInstall/updatePwd";
    }

    static public String controlPasswordUrl() {
        return ApiUrl + "ptMember/register";
    }

    /**
     * The address getters list, delete and save under ptMember. getAreaListUrl sits in the same
     * group but uses the region path.
     */
    static public String get_AddressListUrl() {
        return ApiUrl + "ptMember/addressList";
    }

    static public String getAreaListUrl() {
        return ApiUrl + "ptMember/region";
    }

    static public String delete_AddressUrl() {
        return ApiUrl + "ptMember/delAddress";
    }

    static public String save_AddressUrl() {
        return ApiUrl + "ptMember/saveAddress";
    }

    static public String get_InviteCodeUrl() {
        return ApiUrl + "ptMember/inviteCode";
    }

    static public String get_IdentifyTicket() {
        return ApiUrl + "ptMember/identifyTicket";
    }

    static public String setInviteMeUrl() {
        return ApiUrl + "ptMember/setInviteMe";
    }

    static public String get_RankingList() {
        return ApiUrl + "ptRead/getRankingList";
    }

    static public String get_GiveUserList() {
        return ApiUrl + "ptRead/getGiveUserList";
    }

    static public String giveFlowerOperate() {
        return ApiUrl + "ptRead/giveFlowerOperate";
    }

    static public String get_CommentList() {
        return ApiUrl + "ptRead/getCommentList";
    }

    static public String submit_CommentUrl() {
        return ApiUrl + "ptRead/submitComment";
    }


    /**
     * From here, several methods write ApiUrl+ with different spacing. The result is the same
     * runtime concatenation as the other getters.
     */
    static public String get_MessageList(){
        return ApiUrl+  "ptMessage/getMessageList";
    }

    static public String set_PushToken(){
        return ApiUrl+  "ptMessage/setPushToken";
    }

    static public String get_MyTreasure(){
        return ApiUrl+  "ptMember/getMyTreasure";
    }

    static public String get_MyUserInfo(){
        return ApiUrl+  "ptMember/getMyUserInfo";
    }

    static public String updateUserInfo(){
        return ApiUrl+  "ptMember/updateUserInfo";
    }

    static public String get_MyLevel(){
        return ApiUrl+  "ptMember/getMyLevel";
    }

    static public String get_MyFollowList(){
        return ApiUrl+  "ptMember/getMyFollowList";
    }

    static public String get_MyFansList(){
        return ApiUrl+  "ptMember/getMyFansList";
    }

    static public String get_MyPage(){
        return ApiUrl+  "ptMember/getMyPage";
    }

    static public String get_UserPage(){
        return ApiUrl+  "ptMember/getUserPage";
    }

    static public String deleteRead(){
        return ApiUrl+  "ptRead/deleteRead";
    }

    static public String publishRead(){
        return ApiUrl + "ptRead/publishRead";
    }

    static public String get_ReduceFrequencyUrl(){

        return ApiUrl + "ptRead/reduceFrequency";
    }

    static public String get_LaunchPKUrl(){

        return ApiUrl + "ptRead/launchChallenge";
    }

    static public String get_ConfirmPK(){

        return ApiUrl + "ptRead/confirmChallenge";
    }

    /**
     * This returns the same path as get_MyPKInfoUrl above. Either method gives an equal string.
     */
    static public String getMyPkInfoUrl(){

        return ApiUrl + "ptPk/getMyPkInfo";
    }

    static public String get_PKResultUrl(){

        return ApiUrl + "ptRead/submitChallengeResult";
    }

    /**
     * Unlike shareEvent, this uses the ptMember prefix. Pick the method by endpoint, not by name.
     */
    static public String setShareEvent(){

        return ApiUrl + "ptMember/setShareEvent";
    }

    static public String get_ReadInfo(){

        return ApiUrl + "ptRead/getReadInfo";
    }

    static public String submitRecordingFile(){

        return ApiUrl + "ptRead/submitRecordingFile";
    }

    /**
     * The listen, chapter and follow-up event getters use ptRead paths whose last segments do not
     * follow one naming pattern. Copy each path exactly rather than deriving it from the method
     * name.
     */
    static public String set_ListenReadEvent(){

        return ApiUrl + "ptRead/setListenReadEvent";
    }

    static public String set_ListenChapterEvent(){

        return ApiUrl + "ptRead/listenChapterEvent";
    }

    static public String set_FollowUpEvent(){

        return ApiUrl + "ptRead/followupEvent";
    }

    /**
     * This is the only getter here under the public prefix. It still goes through ApiUrl, so
     * patiread.api.url moves it too.
     */
    static public String set_ClickNoticeEvent(){

        return ApiUrl + "public/clickNoticeEvent";
    }

    static public String get_ReadTextInfo(){

        return ApiUrl + "ptRead/getReadtextInfo";
    }

    static public String get_ReadTextList(){

        return ApiUrl+  "ptRead/getReadtextList";
    }

    static public String get_ReadDetailUrl(){

        return ApiUrl + "ptRead/detail";
    }

    /**
     * This is equal to getUserReadListUrl's result.
     */
    static public String get_UserReadList(){

        return ApiUrl+  "ptRead/getUserReadList";
    }

    static public String searchUserList(){

        return ApiUrl+  "ptRead/searchUserList";
    }

    static public String get_MyReadList(){

        return ApiUrl + "ptRead/getMyReadList";
    }

    static public String get_TextBookVersionList(){

        return ApiUrl + "ptRead/getTextbookVersionList";
    }

    static public String get_TextBookList(){

        return ApiUrl + "ptRead/getTextbookList";
    }

    static public String get_UserFansList(){

        return ApiUrl + "ptMember/getUserFansList";
    }

    static public String get_UserFollowList(){

        return ApiUrl + "ptMember/getUserFollowList";
    }

    static public String get_ExtrareadingHomeUrl(){

        return ApiUrl + "extrareading/home";
    }

    static public String addFeedback(){

        return ApiUrl + "ptMember/addFeedback";
    }

    static public String get_CheckNoticeUrl(){

        return ApiUrl + "user/notice";
    }

    static public String get_StartScreenUrl(){

        return ApiUrl + "ptCommon/startup";
    }

    /**
     * Click statistics use the statistics prefix, as shareEvent does, rather than the ptMember or
     * ptRead prefixes the other event getters use.
     */
    static public String get_StatisticsClickUrl(){

        return ApiUrl + "statistics/click";
    }

    static public String getTextbookStructureUrl(){

        return ApiUrl + "ptClass/getTextbookStructure";
    }

    static public String getStudentListUrl(){

        return ApiUrl + "ptClass/getStudentList";
    }

    static public String getTeacherInfoUrl(){

        return ApiUrl + "ptMember/getTeacherInfo";
    }

    static public String getClassBaseStatusUrl(){

        return ApiUrl + "ptClass/getClassBaseStatus";
    }

    static public String joinClassUrl(){

        return ApiUrl + "ptClass/joinClass";
    }

    static public String quitClassUrl(){

        return ApiUrl + "ptClass/quitClass";
    }

    static public String getHonorListUrl(){

        return ApiUrl + "honor/honorList";
    }

    static public String getFriendListUrl(){

        return ApiUrl + "friends/friendsList";
    }

    static public String uploadMultiImage(){

        return ApiUrl + "photo/multiplePhoto";
    }

    static public String searchUrl(){

        return ApiUrl + "ptIndex/search";
    }

    /**
     * The subscription list, delete and add calls differ only in their final segment (index, del,
     * add) under the shared subscription prefix.
     */
    static public String getSubscribeListUrl(){

        return ApiUrl + "subscription/index";
    }

    static public String cancelSubscribeUrl(){

        return ApiUrl + "subscription/del";
    }

    static public String addSubscribeUrl(){

        return ApiUrl + "subscription/add";
    }

    static public String deleteClassUrl(){

        return ApiUrl + "ptClass/deleteClass";
    }

    static public String editClassUrl(){

        return ApiUrl + "ptClass/editClass";
    }

    static public String getClassManagerUrl(){

        return ApiUrl + "ptClass/manager";
    }

    static public String editClassHomeworkUrl(){

        return ApiUrl + "ptClass/editClassHomework";
    }

    static public String deleteClassMemberUrl(){

        return ApiUrl + "ptClass/deleteClassMember";
    }

    static public String get_setAssistantUrl(){

        return ApiUrl + "ptClass/setAssistant";
    }

    /**
     * The urge endpoint sits under ptClassHomework, not ptClass, even though the neighbouring
     * class-management getters use ptClass.
     */
    static public  String get_alertHomeworkUrl(){
        return ApiUrl + "ptClassHomework/urge";
    }

    static public String getMyClassListUrl(){
        return ApiUrl + "ptClass/getMyClassList";
    }

    static public String getClassFeedListUrl(){
        return ApiUrl + "ptGroup/getClassFeedList";
    }

    static public String getClassReadListUrl(){
        return ApiUrl + "ptClass/getClassReadList";
    }

    static public String getClassHomepageUrl(){
        return ApiUrl + "ptClass/getClassHomepage";
    }

    static public String addFollowEvent(){
        return ApiUrl + "ptMember/addFollowEvent";
    }

    static public String deleteFollowEvent(){
        return ApiUrl + "ptMember/deleteFollowEvent";
    }

    static public String getReadRankingByScore(){
        return ApiUrl + "ptRead/getReadRankingByScore";
    }

    static public String  auditReciteScore(){
        return ApiUrl + "ptRead/auditReciteScore";
    }

    static public String  applyTeacherUrl(){
        return ApiUrl + "ptMember/applyTeacher";
    }

    /**
     * These page constants join H5Url with a literal when the class loads.
     */
    final static public String ACTIVATION_VIP = H5Url + "h5/app/activebycode.html";

    /**
     * Static fields initialize in textual order, so these page constants rely on H5Url being
     * declared above them. Moved above H5Url, they would see null, and their text would begin with
     * the word null.
     */
    final static public String USER_AGREEMENT_URL = H5Url + "h5/app/agreements.html";

    /**
     * This holds the same text as get_RanksdescUrl(). It is fixed once when the class initializes.
     */
    final static public String VIP_LEVEL_URL = H5Url + "h5/app/ranksdesc.html";

    /**
     * This is a compile-time constant, so callers get the value 0 copied into their own class
     * files. Changing it requires recompiling those callers.
     */
    final static public int MINIPROGRAM_TYPE = 0;

      /**
       * This is a fixed literal rather than a join with H5Url, so neither patiread.h5.url nor
       * H5Url affects it.
       */
      final static  public String TEST_H5_INVOKE = "https://reading-app.example/h5/jssdk/index.html";

    //接口访问返回结果
    public static final int ResponseDataOK = 200;
    /**
     * Like the OK code above, these are compile-time int constants, so callers can use them as
     * switch case labels and get them inlined. The values 400, 404 and 500 match the standard HTTP
     * status codes of the same numbers.
     */
    public static final int ResponseDataArgument_Err = 400;
    public static final int ResponseDataApi_Err = 404;
    public static final int ResponseDataServer_Err = 500;
    public static final int ResponseDataDigest_Err = 510;
    public static final int ResponseDataRepetSumbit_Err = 511;
    public static final int ResponseDataNotLogin_Err = 512;
    public static final int ResponseDataRepeatLogin_Err = 513;
    /**
     * No constant here uses 514 or 516. The numbers jump from 513 to 515 and from 515 to 517, so a
     * value of 514 or 516 matches none of these names.
     */
    public static final int ResponseUserDataNoComplete_Err = 515;
    public static final int ResponseUserDataNoBind_Err = 517;
    public static final int ResponseContentBeRefuse_Err = 518;
}
