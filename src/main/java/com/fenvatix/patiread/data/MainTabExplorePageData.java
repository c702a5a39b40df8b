/*
 * Holds the explore tab's content: three ad blocks (header, kuaixun, footer) and three lists of
 * recommended works, top readers and top rewarders. parser fills it from a server JSON object,
 * passing ad blocks to adObjectList.parserAD and list entries to each item type's own parser,
 * while getData builds a fixed sample page with no JSON input. The lists start empty and are only
 * appended to by parser, so after parsing they are never null even when the JSON lacks them; the
 * ad blocks hold whatever parserAD returns.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

//话题
public class MainTabExplorePageData {

    /**
     * header, kuaixun and footer are independent blocks; getData fills header and footer items
     * through content and kuaixun items through title only.
     */
    public adObjectList header;//头图
    public adObjectList kuaixun;//快讯
    public adObjectList footer;//尾图
    /**
     * Initialised here so parser can append directly without creating the list; getData replaces
     * it with a new list of its own.
     */
    public ArrayList<WorksRecommendData> worksRecommends = new ArrayList<WorksRecommendData>();//作品推荐
    public ArrayList<UserOutlineInfoData> totalRanking = new ArrayList<UserOutlineInfoData>();//明星朗读者
    public ArrayList<RewardUserData> rewardList = new ArrayList<RewardUserData>();//明星打赏榜


    /**
     * Returns null for a null object. Otherwise the three ad blocks are read first, then the
     * arrays in the order totalRanking, worksRecommends, rewardList; every element is cast to
     * JsonObject, so one non-object element throws ClassCastException and aborts the whole parse.
     */
    public static MainTabExplorePageData parser(JsonObject json) {
        if (json == null) {
            return null;
        }
        MainTabExplorePageData data = new MainTabExplorePageData();
        // parserAD receives whatever getJsonObject returns for each key, and the three blocks are
        // read independently, so one missing block does not affect the others.
        data.header = adObjectList.parserAD(json.getJsonObject("header"));
        data.kuaixun = adObjectList.parserAD(json.getJsonObject("kuaixun"));
        data.footer = adObjectList.parserAD(json.getJsonObject("footer"));

        JsonArray array = json.getJsonArray("totalRanking");
        // The size check only skips the loop; a missing or empty array leaves the pre-built empty
        // list in place rather than null.
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.totalRanking.add(UserOutlineInfoData.parse((JsonObject)array.get(i)));
            }
        }

        // The same array variable is reused for each key, but it is reassigned before every check,
        // so a missing later key never re-reads an earlier array.
        array = json.getJsonArray("worksRecommends");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.worksRecommends.add(WorksRecommendData.parser((JsonObject)array.get(i)));
            }
        }

        // Entries keep the array's order; nothing here sorts them by amount.
        array = json.getJsonArray("rewardList");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.rewardList.add(RewardUserData.parser((JsonObject)array.get(i)));
            }
        }

        return data;
    }

    /**
     * 测试数据.
     */
    public static MainTabExplorePageData getData(){
        // The sample page has six header images, three kuaixun headlines, six footer images, six
        // ranked users with levels 1 to 6, six rewards sharing those same user objects with
        // amounts falling from 1234 to 134, and four recommended works all credited to the sixth
        // user.
        MainTabExplorePageData data = new MainTabExplorePageData();

        // Each ad block is given a fresh contentList before any item is added to it; the same
        // create, attach list, add items pattern repeats for kuaixun and footer.
        data.header = new adObjectList();
        data.header.contentList = new ArrayList<>();

        // Header entries set only content, holding an image address; title stays unset.
        adObjectList.AdDataItem item1 = new adObjectList.AdDataItem();
        item1.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=c5c1163fba2bb7083bfc5169448f7d7b&imgtype=0&src=http%3A%2F%2Fwww.0771yd.com%2Fd%2Ffile%2Fmeinvqiangzhi%2Fmeinvqiangzhi%2F2015-10-02%2Fecbaa49f08cf6384b20cd3238e8dd696.jpg";
        data.header.contentList.add(item1);

        adObjectList.AdDataItem item2 = new adObjectList.AdDataItem();
        item2.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=377801f80b3ff7b312095d099317ac28&imgtype=0&src=http%3A%2F%2Fold.bz55.com%2Fuploads%2Fallimg%2F140506%2F137-140506094H6-50.jpg";
        data.header.contentList.add(item2);

        adObjectList.AdDataItem item3 = new adObjectList.AdDataItem();
        item3.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954729035&di=c30e51d0eb4f24544c35e2cb1c335c97&imgtype=0&src=http%3A%2F%2Fpic.yesky.com%2FuploadImages%2F2015%2F159%2F39%2FX17KE5ZL2LH3.jpg";
        data.header.contentList.add(item3);

        adObjectList.AdDataItem item4 = new adObjectList.AdDataItem();
        item4.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954835890&di=d89234d38b770d4702cdb16d70942929&imgtype=0&src=http%3A%2F%2Fpic20.photophoto.cn%2F20110716%2F0036036892880238_b.jpg";
        data.header.contentList.add(item4);

        adObjectList.AdDataItem item5 = new adObjectList.AdDataItem();
        item5.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954930633&di=b85f1be14194694612288ff31e371663&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fimgad%2Fpic%2Fitem%2F241f95cad1c8a786ec11f5336c09c93d70cf50d7.jpg";
        data.header.contentList.add(item5);

        adObjectList.AdDataItem item6 = new adObjectList.AdDataItem();
        item6.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=c977f85423a126fcb510cefe1f2b2297&imgtype=0&src=http%3A%2F%2Fold.bz55.com%2Fuploads%2Fallimg%2F140319%2F1-1403191F938.jpg";
        data.header.contentList.add(item6);

        data.kuaixun = new adObjectList();
        data.kuaixun.contentList = new ArrayList<>();

        // kuaixun entries differ from the image blocks: they set title and leave content unset.
        adObjectList.AdDataItem item7 = new adObjectList.AdDataItem();
        item7.title = "常记溪亭日暮，沉醉不知归路，兴尽晚回舟，误入藕花深处。争渡、争渡，惊起一滩鸥鹭";
        adObjectList.AdDataItem item8 = new adObjectList.AdDataItem();
        item8.title = "烽火照西京，胸中意不平。牙璋辞凤阙，铁骑绕龙城。";
        adObjectList.AdDataItem item9 = new adObjectList.AdDataItem();
        item9.title = "黄河远上白云间，一片孤城万仞山。";

        data.kuaixun.contentList.add(item7);
        data.kuaixun.contentList.add(item8);
        data.kuaixun.contentList.add(item9);

        data.footer = new adObjectList();
        data.footer.contentList = new ArrayList<>();

        // The six footer items are all built before any is added, then added in creation order
        // item10 to item15.
        adObjectList.AdDataItem item10 = new adObjectList.AdDataItem();
        item10.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398817829&di=1d442d9ce78035521e4e82afd67f40a4&imgtype=0&src=http%3A%2F%2Fattimg.dospy.com%2Fimg%2Fday_110709%2F20110709_8f43e87e90ccfbc9d682qx5vikNtd7zW.jpg";
        adObjectList.AdDataItem item11 = new adObjectList.AdDataItem();
        item11.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954393400&di=befd8448e93d7cd8ff986ab4ffa18fa1&imgtype=0&src=http%3A%2F%2Fimg0.ph.126.net%2FWnSEjYQ6ZboHXv7e9NhIJQ%3D%3D%2F6630622463489738433.jpg";
        adObjectList.AdDataItem item12 = new adObjectList.AdDataItem();
        item12.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398917000&di=deda04a8e5717eb352b70a1f9272474c&imgtype=0&src=http%3A%2F%2Fautopic.sohu.com%2Fauto_images%2Fpiclib%2Fzone%2Fattachments%2Fday_051018%2F15315317_8MSKHpRpA6f8.jpg";
        adObjectList.AdDataItem item13 = new adObjectList.AdDataItem();
        item13.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954618611&di=f6db68e763769db69c4e99ed94aa3955&imgtype=0&src=http%3A%2F%2Fimg4.duitang.com%2Fuploads%2Fitem%2F201406%2F20%2F20140620193408_hcjVU.jpeg";
        adObjectList.AdDataItem item14 = new adObjectList.AdDataItem();
        item14.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954628686&di=f07a1ccdbc9c4862f1e6242cddab2648&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2015%2F006%2F37%2F1TQ1QJBYFNM1_1000x500.jpg";
        adObjectList.AdDataItem item15 = new adObjectList.AdDataItem();
        item15.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954689645&di=f296fe37717d8fb9d30ac74a93890c49&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2017%2F115%2F35%2F6J08V192I08N.jpg";
        data.footer.contentList.add(item10);
        data.footer.contentList.add(item11);
        data.footer.contentList.add(item12);
        data.footer.contentList.add(item13);
        data.footer.contentList.add(item14);
        data.footer.contentList.add(item15);

        // New lists replace the field initialisers here; the effect is the same empty start, then
        // filled in order user1 to user6.
        data.totalRanking = new ArrayList<>();
        // Only nick, level and avator_head are set; level is a string from "1" to "6" matching
        // each user's position in the list.
        UserOutlineInfoData user1 = new UserOutlineInfoData();
        user1.nick = "茉莉亚京香";
        user1.level = "1";
        user1.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930431850&di=20c10435081b9fe99be76724fba0e8a9&imgtype=0&src=http%3A%2F%2Fpic.pimg.tw%2Fsampleblog01%2F1377449211-831420475_l.jpg";
        UserOutlineInfoData user2 = new UserOutlineInfoData();
        user2.nick = "小泽玛利亚";
        user2.level = "2";
        user2.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930464442&di=ea57443ccf7273abe481995e5f21b318&imgtype=jpg&src=http%3A%2F%2Fimg3.imgtn.bdimg.com%2Fit%2Fu%3D750188073%2C418726400%26fm%3D214%26gp%3D0.jpg";
        UserOutlineInfoData user3 = new UserOutlineInfoData();
        user3.nick = "松岛枫";
        user3.level = "3";
        user3.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930507154&di=f0946d5aeabc1b061c234bcdf31f5826&imgtype=0&src=http%3A%2F%2Fwww.hinews.cn%2Fpic%2F0%2F10%2F35%2F58%2F10355800_060727.jpg";
        UserOutlineInfoData user4 = new UserOutlineInfoData();
        user4.nick = "武藤兰";
        user4.level = "4";
        user4.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930553721&di=fb766b6ab62665f3c8f4921405d0c430&imgtype=0&src=http%3A%2F%2Fwww.hinews.cn%2Fpic%2F0%2F10%2F35%2F57%2F10355799_807106.jpg";
        UserOutlineInfoData user5 = new UserOutlineInfoData();
        user5.nick = "立花里子";
        user5.level = "5";
        user5.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930611195&di=205b754b5b6e18e1668fe3d901ce6776&imgtype=0&src=http%3A%2F%2Fimg.mp.itc.cn%2Fupload%2F20170501%2F2422f7cfbe1846bf8bf0cccb456fe8ee_th.jpeg";
        UserOutlineInfoData user6 = new UserOutlineInfoData();
        user6.nick = "冲田杏梨";
        user6.level = "6";
        user6.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930714367&di=1cd44c789bde766b66f914e0a4676927&imgtype=0&src=http%3A%2F%2Fimg4.cache.netease.com%2Fphoto%2F0026%2F2013-12-06%2F9FEBTDKH4CJ80026.jpg";
        data.totalRanking.add(user1);
        data.totalRanking.add(user2);
        data.totalRanking.add(user3);
        data.totalRanking.add(user4);
        data.totalRanking.add(user5);
        data.totalRanking.add(user6);

        data.rewardList = new ArrayList<>();
        // Each reward points at the same UserOutlineInfoData instance as the ranking list, so a
        // change to a user object through one list shows in the other.
        RewardUserData reward1 = new RewardUserData();
        reward1.userInfo = user1;
        // Amounts are strings already in descending order (1234, 1233, 1230, 1225, 1200, 134), so
        // the list is highest first with no sorting step.
        reward1.amount = "1234";
        RewardUserData reward2 = new RewardUserData();
        reward2.userInfo = user2;
        reward2.amount = "1233";
        RewardUserData reward3 = new RewardUserData();
        reward3.userInfo = user3;
        reward3.amount = "1230";
        RewardUserData reward4 = new RewardUserData();
        reward4.userInfo = user4;
        reward4.amount = "1225";
        RewardUserData reward5 = new RewardUserData();
        reward5.userInfo = user5;
        reward5.amount = "1200";
        RewardUserData reward6 = new RewardUserData();
        reward6.userInfo = user6;
        reward6.amount = "134";
        // Rewards are added in the same order as totalRanking, so index i in both lists refers to
        // the same user object.
        data.rewardList.add(reward1);
        data.rewardList.add(reward2);
        data.rewardList.add(reward3);
        data.rewardList.add(reward4);
        data.rewardList.add(reward5);
        data.rewardList.add(reward6);

        data.worksRecommends = new ArrayList<>();
        // All four works share user6 as their author object; work1 and work2 reuse the fourth and
        // first header image addresses, and work3 and work4 both reuse the fifth footer image
        // address.
        WorksRecommendData work1 = new WorksRecommendData();
        work1.userinfo = user6;
        work1.cover = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954835890&di=d89234d38b770d4702cdb16d70942929&imgtype=0&src=http%3A%2F%2Fpic20.photophoto.cn%2F20110716%2F0036036892880238_b.jpg";
        work1.name = "女仆的日常";
        // Scores are decimal strings with two places, such as "66.66", and are not parsed to
        // numbers here.
        work1.score = "66.66";
        WorksRecommendData work2 = new WorksRecommendData();
        work2.userinfo = user6;
        work2.cover = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=c5c1163fba2bb7083bfc5169448f7d7b&imgtype=0&src=http%3A%2F%2Fwww.0771yd.com%2Fd%2Ffile%2Fmeinvqiangzhi%2Fmeinvqiangzhi%2F2015-10-02%2Fecbaa49f08cf6384b20cd3238e8dd696.jpg";
        work2.name = "警花的日常";
        work2.score = "77.77";
        WorksRecommendData work3 = new WorksRecommendData();
        work3.userinfo = user6;
        work3.cover = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954628686&di=f07a1ccdbc9c4862f1e6242cddab2648&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2015%2F006%2F37%2F1TQ1QJBYFNM1_1000x500.jpg";
        work3.name = "秘密搜查官";
        work3.score = "66.55";
        WorksRecommendData work4 = new WorksRecommendData();
        work4.userinfo = user6;
        work4.cover = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954628686&di=f07a1ccdbc9c4862f1e6242cddab2648&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2015%2F006%2F37%2F1TQ1QJBYFNM1_1000x500.jpg";
        work4.name = "空姐的日常";
        work4.score = "88.66";
        data.worksRecommends.add(work1);
        data.worksRecommends.add(work2);
        data.worksRecommends.add(work3);
        data.worksRecommends.add(work4);

        // Each call builds new users, items and lists, so the returned object shares no state with
        // earlier calls.
        return data;
    }

}
