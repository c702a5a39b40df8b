/*
 * Turns one JSON object into the data for a reading tab page, or builds that same page from values
 * written into the code. The page holds five banner-style sections, the user's rank, level and
 * amount still needed for the next level, a ranking list, a list of plans with a lookup map keyed
 * by plan type, and lists of newest and hottest reads. The parser hands each nested JSON object to
 * the parse method of the matching data class and collects the results into the public fields. A
 * separate static helper turns a level string into the drawable resource used to show that level.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Public fields with no setters, so each factory method fills one fresh instance directly and
 * callers read the fields afterwards; the list fields start as empty lists, so a freshly built
 * instance never holds null in them.
 */
public class MainTabReadPageData {
	/**
	 * 排行榜 英雄榜
	 */
	public String ranking;
	/**
	 * 英雄等级
	 */
	public String level;
	/**
	 * 距下一级所需的阅读量
	 */
	public String valueToNextLevel;

	/**
	 * 排行榜 英雄榜数据
	 */
	public ArrayList<UserOutlineInfoData> totalRanking = new ArrayList<UserOutlineInfoData>();

	/**
	 * 课文朗读/连续学习
	 */
	public ArrayList<PlanData> plans = new ArrayList<PlanData>();
	/**
	 * Indexes the same PlanData objects that go into plans, keyed by each plan's type string; it
	 * is filled only in parser, so the instance from getData has an empty map.
	 */
	public Map<String, PlanData> planMap = new HashMap<String, PlanData>();
	/**
	 * 最新好文
	 */
	public ArrayList<ReadBriefInfoData> newReads = new ArrayList<ReadBriefInfoData>();
	/**
	 * 最热好文
	 */
	public ArrayList<ReadBriefInfoData> hotReads = new ArrayList<ReadBriefInfoData>();

	/**
	 * Builds a page from a server-style JSON object by reading each key once, in a fixed order,
	 * and copying or parsing it into the matching field; returns null only when the whole object
	 * is null.
	 */
	public static MainTabReadPageData parser(JsonObject data) {

		// A null input stops here before any field is touched, so callers must check for null
		// rather than for an empty page.
		if (data == null)
			return null;
		// Works on a new instance each call, so the list fields start from their empty initial
		// lists and results from an earlier parse never carry over.
		MainTabReadPageData readPageData = new MainTabReadPageData();
		// 头部广告
		readPageData.adObject = adObjectList.parserAD(data
				.getJsonObject("adObject"));
		
		// 测评/免评教材
		readPageData.recommends = adObjectList.parserAD(data
				.getJsonObject("recommends"));

		// 排行榜 英雄榜
		readPageData.ranking = data.getString("ranking");

		// 英雄等级
		readPageData.level = data.getString("level");
		// The course-news section is read from the "kuaixun" key with the same banner parser used
		// for the header and recommendation sections.
		readPageData.kuaixun = adObjectList.parserAD(data
				.getJsonObject("kuaixun"));
		// The "fengcai" key uses the same banner parser, so it has the same item shape with
		// content and title.
		readPageData.fengcai = adObjectList.parserAD(data
				.getJsonObject("fengcai"));
		// Stored as the raw string from JSON, with no number conversion, so formatting such as
		// "13100" reaches the view unchanged.
		readPageData.valueToNextLevel = data.getString("valueToNextLevel");
		// The page footer is the last banner section parsed, read from the "footer" key.
		readPageData.footer= adObjectList.parserAD(data
				.getJsonObject("footer"));
		// 排行榜 英雄榜数据
		JsonArray ranks = data.getJsonArray("totalRanking");
		// A missing or empty array skips the loop and leaves totalRanking as its initial empty
		// list rather than null.
		if (ranks != null && ranks.size() > 0) {
			// Walks the array by index so the ranking keeps the server's order; the first element
			// becomes the first row of totalRanking.
			for (int i = 0; i < ranks.size(); i++) {
				// Each element is cast to JsonObject before parsing, so an element of any other
				// JSON type makes the cast throw a ClassCastException and stops the whole parse.
				readPageData.totalRanking.add(UserOutlineInfoData
						.parse((JsonObject) ranks.get(i)));
			}
		}
		// Plans are read from the "plans" array and end up in two places, the ordered list and the
		// map keyed by type.
		JsonArray jsonPlans = data.getJsonArray("plans");
		// As with the ranking, a missing or empty array leaves both plans and planMap empty.
		if (jsonPlans != null && jsonPlans.size() > 0) {
			// One pass fills both the list and the map, so the two always see the same PlanData
			// objects.
			for (int i = 0; i < jsonPlans.size(); i++) {
				// The parsed plan is kept in a local because it is needed twice, once for the list
				// and once for its type key.
				PlanData plan =PlanData.parser((JsonObject) jsonPlans
						.get(i));
						// The list keeps every plan in array order, including several that share
						// one type.
						readPageData.plans.add(plan);
				// Map keys are the plan type, so a later plan with the same type replaces an
				// earlier one; for example two plans of type "1" leave only the second under key
				// "1", while the list still holds both.
				readPageData.planMap.put(plan.type, plan);
			}
		}
		// 最新好文
		JsonArray newReads = data.getJsonArray("newReads");
		// A missing or empty "newReads" array leaves newReads as an empty list.
		if (newReads != null && newReads.size() > 0) {
			// Keeps the array's order, so the first JSON element becomes the first item shown in
			// the newest list.
			for (int i = 0; i < newReads.size(); i++) {
				// Each element is cast to JsonObject and parsed on its own into a
				// ReadBriefInfoData.
				readPageData.newReads.add(ReadBriefInfoData.parser((JsonObject) newReads
						.get(i)));
			}
		}
		// 最热好文
		JsonArray hotReads = data.getJsonArray("hotReads");
		// The hottest list follows the same rule as the newest list: a missing or empty "hotReads"
		// array leaves it empty.
		if (hotReads != null && hotReads.size() > 0) {
			// Same index walk as for newReads, so array order is kept.
			for (int i = 0; i < hotReads.size(); i++) {
				// Parsed the same way as newReads, with each element cast to JsonObject first.
				readPageData.hotReads.add(ReadBriefInfoData.parser((JsonObject) hotReads
						.get(i)));
			}
		}
		// Fields whose keys were absent keep whatever the JsonObject getters returned for a
		// missing key, and the list fields stay empty.
		return readPageData;
	}
	//头部广告
	public adObjectList adObject;
	//测评/免评教材
	public adObjectList recommends;
	//课程快讯
	public adObjectList kuaixun;
	/**
	 * Filled from the "fengcai" key by parser and with a list of image items by getData.
	 */
	public adObjectList fengcai;
	//页底
	public adObjectList footer;
	/**
	 * Builds a complete page from values written into the method instead of from JSON; every
	 * section is given a new container and filled item by item, and the plans, ranking and read
	 * lists are replaced by new lists rather than added to.
	 */
	public static MainTabReadPageData getData(){
		// A new instance each call, so callers can change the returned object without affecting
		// later calls.
		MainTabReadPageData readPageData = new MainTabReadPageData();
		//头部广告
		readPageData.adObject = new adObjectList();
		// The header section gets a new list before items are added; adding to contentList before
		// this point would depend on what the adObjectList constructor leaves there.
		readPageData.adObject.contentList = new ArrayList<adObjectList.AdDataItem>();
		// One item variable is reused for every entry, each time with a new AdDataItem, so every
		// added element is a separate object even though the local name stays the same.
		adObjectList.AdDataItem item = new adObjectList.AdDataItem();
		// Header items set only content, an image address, and leave title unset.
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=c5c1163fba2bb7083bfc5169448f7d7b&imgtype=0&src=http%3A%2F%2Fwww.0771yd.com%2Fd%2Ffile%2Fmeinvqiangzhi%2Fmeinvqiangzhi%2F2015-10-02%2Fecbaa49f08cf6384b20cd3238e8dd696.jpg";
		readPageData.adObject.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=377801f80b3ff7b312095d099317ac28&imgtype=0&src=http%3A%2F%2Fold.bz55.com%2Fuploads%2Fallimg%2F140506%2F137-140506094H6-50.jpg";
		readPageData.adObject.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954729035&di=c30e51d0eb4f24544c35e2cb1c335c97&imgtype=0&src=http%3A%2F%2Fpic.yesky.com%2FuploadImages%2F2015%2F159%2F39%2FX17KE5ZL2LH3.jpg";
		readPageData.adObject.contentList.add(item);
		
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954835890&di=d89234d38b770d4702cdb16d70942929&imgtype=0&src=http%3A%2F%2Fpic20.photophoto.cn%2F20110716%2F0036036892880238_b.jpg";
		readPageData.adObject.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954930633&di=b85f1be14194694612288ff31e371663&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fimgad%2Fpic%2Fitem%2F241f95cad1c8a786ec11f5336c09c93d70cf50d7.jpg";
		readPageData.adObject.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397619790&di=c977f85423a126fcb510cefe1f2b2297&imgtype=0&src=http%3A%2F%2Fold.bz55.com%2Fuploads%2Fallimg%2F140319%2F1-1403191F938.jpg";
		readPageData.adObject.contentList.add(item);

		//测评/免评教材
		readPageData.recommends = new adObjectList();
		// Same pattern as the header: a new list is set first, then items are created and added
		// one at a time in display order.
		readPageData.recommends.contentList = new ArrayList<adObjectList.AdDataItem>();
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901703&di=f1af07cf5978a8c64154994022dc3a4b&imgtype=0&src=http%3A%2F%2Fi9.download.fd.pchome.net%2Ft_600x1024%2Fg1%2FM00%2F08%2F0C%2FoYYBAFOG2gKIbhAhAAIq521ZiIMAABkEQJKnm0AAir_861.jpg";
		// Recommendation items set both an image address in content and a caption in title, unlike
		// the header items.
		item.title= "明日金香";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901703&di=cdc0ed895f7edeb038eedd13a6e5aa15&imgtype=0&src=http%3A%2F%2Fi0.article.fd.zol-img.com.cn%2Ft_s640x2000%2Fg5%2FM00%2F09%2F00%2FChMkJ1Z7rqWICqd8AANPkBr9nmwAAGjJwAvOLMAA0-o016.jpg";
		item.title= "苍老师";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901702&di=8674c4f45e5d0e3851278b46d38905a9&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2014%2F209%2F18%2F12KY8866BOA5.jpg";
		item.title= "小泽圆";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901702&di=8be5adebda5f7cdc583808bf9fa7f46d&imgtype=0&src=http%3A%2F%2Fold.bz55.com%2Fuploads%2Fallimg%2F150604%2F139-1506041IG9.jpg";
		item.title= "松岛老师";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901700&di=c1324ba8e1d7013f3f2b2aaee1484163&imgtype=0&src=http%3A%2F%2Fimg5.hao76.com%2Fupload%2Fimages%2F2015%2F12%2F28%2F1451267866261667.jpg";
		item.title= "饭岛爱";
		readPageData.recommends.contentList.add(item);

		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901699&di=ca6e36c04ee3937d7b4cb03ae49b156a&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2012%2F222%2F7BT6ZKPTFT8L.jpg";
		item.title= "京香茱莉亚";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531397901699&di=d08400cd48a54a4aead9f982371d02ac&imgtype=0&src=http%3A%2F%2Fpic.yesky.com%2FuploadImages%2F2015%2F152%2F42%2F77EPBUO1SYHQ.jpg";
		item.title= "小泉彩";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398157212&di=745cda6f55b0118c10680806270328fa&imgtype=jpg&src=http%3A%2F%2Fimg2.imgtn.bdimg.com%2Fit%2Fu%3D1150277897%2C3592370973%26fm%3D214%26gp%3D0.jpg";
		item.title= "高树玛利亚";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398121877&di=5983f616d8418099e21a2978bdebc199&imgtype=0&src=http%3A%2F%2Fold.bz55.com%2Fuploads%2Fallimg%2F161008%2F139-16100QFJ4.jpg";
		item.title= "美竹凉子";
		readPageData.recommends.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398121877&di=9d66b721e2da4b1e2cb66d1f4a1ed51a&imgtype=0&src=http%3A%2F%2Fimg.jcwcn.com%2Fattachment%2Fforum%2F201207%2F28%2F152509ias0ttcgcbjbkdik.jpg";
		item.title= "佐藤江梨花";
		readPageData.recommends.contentList.add(item);

		//课程快讯
		readPageData.kuaixun = new adObjectList();
		// The course-news section gets its own new list before its text items are added.
		readPageData.kuaixun.contentList = new ArrayList<adObjectList.AdDataItem>();
		item = new adObjectList.AdDataItem();
		// News items carry only a title, a line of text, and no content, so this section holds
		// text, not images.
		item.title= "常记溪亭日暮，沉醉不知归路，兴尽晚回舟，误入藕花深处。争渡、争渡，惊起一滩鸥鹭";
		readPageData.kuaixun.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.title= "烽火照西京，胸中意不平。牙璋辞凤阙，铁骑绕龙城。";
		readPageData.kuaixun.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.title= "黄河远上白云间，一片孤城万仞山。";
		readPageData.kuaixun.contentList.add(item);
		//风采视频（图片）
		readPageData.fengcai = new adObjectList();
		// The showcase section gets a new list and then image-only items, like the header.
		readPageData.fengcai.contentList = new ArrayList<adObjectList.AdDataItem>();
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398817829&di=1d442d9ce78035521e4e82afd67f40a4&imgtype=0&src=http%3A%2F%2Fattimg.dospy.com%2Fimg%2Fday_110709%2F20110709_8f43e87e90ccfbc9d682qx5vikNtd7zW.jpg";
		readPageData.fengcai.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954393400&di=befd8448e93d7cd8ff986ab4ffa18fa1&imgtype=0&src=http%3A%2F%2Fimg0.ph.126.net%2FWnSEjYQ6ZboHXv7e9NhIJQ%3D%3D%2F6630622463489738433.jpg";
		readPageData.fengcai.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531398917000&di=deda04a8e5717eb352b70a1f9272474c&imgtype=0&src=http%3A%2F%2Fautopic.sohu.com%2Fauto_images%2Fpiclib%2Fzone%2Fattachments%2Fday_051018%2F15315317_8MSKHpRpA6f8.jpg";
		readPageData.fengcai.contentList.add(item);
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954618611&di=f6db68e763769db69c4e99ed94aa3955&imgtype=0&src=http%3A%2F%2Fimg4.duitang.com%2Fuploads%2Fitem%2F201406%2F20%2F20140620193408_hcjVU.jpeg";
		readPageData.fengcai.contentList.add(item);

		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954628686&di=f07a1ccdbc9c4862f1e6242cddab2648&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2015%2F006%2F37%2F1TQ1QJBYFNM1_1000x500.jpg";
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532954689645&di=f296fe37717d8fb9d30ac74a93890c49&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2017%2F115%2F35%2F6J08V192I08N.jpg";


		//排行榜 英雄榜
		readPageData.ranking = "12315";

		//英雄等级
		readPageData.level = "青铜圣斗士";
		//距下一级所需的阅读量
		readPageData.valueToNextLevel = "13100";


		// Replaces the field's initial list with a new one holding four plans; planMap is not
		// touched here, so lookups by type find nothing on this instance.
		readPageData.plans = new ArrayList<PlanData>();
		// Each plan sets all six fields as strings; this one and the next two differ only in type.
		PlanData planData = new PlanData();
		planData.category1 = "1";
		planData.category2 = "12";
		planData.id = "1";
		planData.type = "1";
		planData.status = "1";
		planData.notice = "2";

		// The only plan with type "2"; the other three use type "1".
		PlanData planData1 = new PlanData();
		planData1.category1 = "1";
		planData1.category2 = "12";
		planData1.id = "1";
		planData1.type = "2";
		planData1.status = "1";
		planData1.notice = "2";

		// Field for field the same values as the first plan, yet it is a separate PlanData object.
		PlanData planData2 = new PlanData();
		planData2.category1 = "1";
		planData2.category2 = "12";
		planData2.id = "1";
		planData2.type = "1";
		planData2.status = "1";
		planData2.notice = "2";

		// A fourth plan, again with the same values as the first.
		PlanData planData3 = new PlanData();
		planData3.category1 = "1";
		planData3.category2 = "12";
		planData3.id = "1";
		planData3.type = "1";
		planData3.status = "1";
		planData3.notice = "2";


		// Added in the order they were built, so plans.get(0) is the first plan and plans.get(1)
		// is the one with type "2".
		readPageData.plans.add(planData);
		readPageData.plans.add(planData1);
		readPageData.plans.add(planData2);
		readPageData.plans.add(planData3);




		//排行榜 英雄榜数据
		readPageData.totalRanking = new ArrayList<UserOutlineInfoData>();
		// Ranking rows set only nickname, level and avatar address; the level strings "1" to "6"
		// match the keys getLevelImageViewId knows, so each row maps to its own level icon.
		UserOutlineInfoData userOutlineInfoData = new UserOutlineInfoData();
		userOutlineInfoData.nick= "茱莉亚京香";
		userOutlineInfoData.level= "1";
		// The avatar field is named avator_head in UserOutlineInfoData and is used as it stands.
		userOutlineInfoData.avator_head= "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930431850&di=20c10435081b9fe99be76724fba0e8a9&imgtype=0&src=http%3A%2F%2Fpic.pimg.tw%2Fsampleuser%2F1377449211-831420475_l.jpg";
		readPageData.totalRanking.add(userOutlineInfoData);
		userOutlineInfoData = new UserOutlineInfoData();
		userOutlineInfoData.nick= "小泽玛利亚";
		userOutlineInfoData.level= "2";
		userOutlineInfoData.avator_head= "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930464442&di=ea57443ccf7273abe481995e5f21b318&imgtype=jpg&src=http%3A%2F%2Fimg3.imgtn.bdimg.com%2Fit%2Fu%3D750188073%2C418726400%26fm%3D214%26gp%3D0.jpg";
		readPageData.totalRanking.add(userOutlineInfoData);
		userOutlineInfoData = new UserOutlineInfoData();
		userOutlineInfoData.nick= "松岛枫";
		userOutlineInfoData.level= "3";
		userOutlineInfoData.avator_head= "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930507154&di=f0946d5aeabc1b061c234bcdf31f5826&imgtype=0&src=http%3A%2F%2Fwww.hinews.cn%2Fpic%2F0%2F10%2F35%2F58%2F10355800_060727.jpg";
		readPageData.totalRanking.add(userOutlineInfoData);
		userOutlineInfoData = new UserOutlineInfoData();
		userOutlineInfoData.nick= "武藤兰";
		userOutlineInfoData.level= "4";
		userOutlineInfoData.avator_head= "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930553721&di=fb766b6ab62665f3c8f4921405d0c430&imgtype=0&src=http%3A%2F%2Fwww.hinews.cn%2Fpic%2F0%2F10%2F35%2F57%2F10355799_807106.jpg";
		readPageData.totalRanking.add(userOutlineInfoData);
		userOutlineInfoData = new UserOutlineInfoData();
		userOutlineInfoData.nick= "立花里子";
		userOutlineInfoData.level= "5";
		userOutlineInfoData.avator_head= "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930611195&di=205b754b5b6e18e1668fe3d901ce6776&imgtype=0&src=http%3A%2F%2Fimg.mp.itc.cn%2Fupload%2F20170501%2F2422f7cfbe1846bf8bf0cccb456fe8ee_th.jpeg";
		readPageData.totalRanking.add(userOutlineInfoData);
		userOutlineInfoData = new UserOutlineInfoData();
		userOutlineInfoData.nick= "冲田杏梨";
		userOutlineInfoData.level= "6";
		userOutlineInfoData.avator_head= "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930714367&di=1cd44c789bde766b66f914e0a4676927&imgtype=0&src=http%3A%2F%2Fimg4.cache.netease.com%2Fphoto%2F0026%2F2013-12-06%2F9FEBTDKH4CJ80026.jpg";
		readPageData.totalRanking.add(userOutlineInfoData);


		//最新好文
		readPageData.newReads = new ArrayList<ReadBriefInfoData>();
		//最热好文
		readPageData.hotReads = new ArrayList<ReadBriefInfoData>();
		// The read entries come from one JSON text parsed here and then read through the
		// "readList" key, so they pass through the same ReadBriefInfoData.parser as server data; a
		// change in that parser's expected keys affects this path too.
		JsonArray readList = JsonObject.parse("{\n" +
				"\t\"readList\": [{\n" +
				"\t\t\"id\": \"2581524\",\n" +
				"\t\t\"listen_num\": \"8\",\n" +
				"\t\t\"flower_num\": \"2\",\n" +
				"\t\t\"create_time\": \"07-07 17:48\",\n" +
				"\t\t\"score\": \"13.95\",\n" +
				"\t\t\"comment_num\": \"0\",\n" +
				"\t\t\"readtextInfo\": {\n" +
				"\t\t\t\"id\": \"306\",\n" +
				"\t\t\t\"name\": \"窃读记\",\n" +
				"\t\t\t\"lesson\": \"第一课\",\n" +
				"\t\t\t\"read_num\": \"3122\",\n" +
				"\t\t\t\"is_read\": \"0\",\n" +
				"\t\t\t\"subtitle_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/lrc\\/14761695695438lrc\",\n" +
				"\t\t\t\"textbook_id\": \"57\",\n" +
				"\t\t\t\"textbookInfo\": {\n" +
				"\t\t\t\t\"id\": \"57\",\n" +
				"\t\t\t\t\"grade\": \"五年级\",\n" +
				"\t\t\t\t\"semester\": \"上册\",\n" +
				"\t\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/14764176553896.jpg\",\n" +
				"\t\t\t\t\"version_name\": \"人教版\",\n" +
				"\t\t\t\t\"grade_num\": \"5\",\n" +
				"\t\t\t\t\"name\": \"五年级上册\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"voiceInfo\": {\n" +
				"\t\t\t\t\"id\": \"0\",\n" +
				"\t\t\t\t\"voice_time\": \"305\",\n" +
				"\t\t\t\t\"voice_url\": \"http:\\/\\/prvstatic.example\\/upload\\/pati\\/audio\\/14761695352043.mp3?e=1531389890&token=ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER\",\n" +
				"\t\t\t\t\"name\": \"\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"jdVoice\": {},\n" +
				"\t\t\t\"jdSubtitle\": \"\",\n" +
				"\t\t\t\"type\": \"说明文\",\n" +
				"\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/14773042662281.jpg\",\n" +
				"\t\t\t\"voiceShareInfo\": {},\n" +
				"\t\t\t\"jdVoiceShareInfo\": {}\n" +
				"\t\t},\n" +
				"\t\t\"userInfo\": {\n" +
				"\t\t\t\"id\": \"934636\",\n" +
				"\t\t\t\"nick\": \"用户甲\",\n" +
				"\t\t\t\"head_portrait\": \"http:\\/\\/pubstatic.example\\/upload\\/headportrait\\/9346361523862854.jpg\",\n" +
				"\t\t\t\"sex\": \"1\",\n" +
				"\t\t\t\"grade\": \"四年级\",\n" +
				"\t\t\t\"level\": \"霸波儿奔\",\n" +
				"\t\t\t\"follow_num\": \"0\",\n" +
				"\t\t\t\"fans_num\": \"175\",\n" +
				"\t\t\t\"flower_num\": \"15831\",\n" +
				"\t\t\t\"listen_num\": \"29128\",\n" +
				"\t\t\t\"is_follow\": \"2\",\n" +
				"\t\t\t\"comment_num\": \"2159\",\n" +
				"\t\t\t\"role\": \"1\",\n" +
				"\t\t\t\"feed_num\": \"0\",\n" +
				"\t\t\t\"province\": \"350000\",\n" +
				"\t\t\t\"city\": \"350200\",\n" +
				"\t\t\t\"read_num\": \"26\",\n" +
				"\t\t\t\"win_rate\": \"0.00\",\n" +
				"\t\t\t\"is_official\": \"0\"\n" +
				"\t\t},\n" +
				"\t\t\"works_type\": \"1\"\n" +
				"\t}, {\n" +
				"\t\t\"id\": \"2527735\",\n" +
				"\t\t\"listen_num\": \"2\",\n" +
				"\t\t\"flower_num\": \"0\",\n" +
				"\t\t\"create_time\": \"06-27 18:59\",\n" +
				"\t\t\"score\": \"61.32\",\n" +
				"\t\t\"comment_num\": \"0\",\n" +
				"\t\t\"readtextInfo\": {\n" +
				"\t\t\t\"id\": \"1206\",\n" +
				"\t\t\t\"name\": \"小壁虎借尾巴\",\n" +
				"\t\t\t\"lesson\": \"第二十一课\",\n" +
				"\t\t\t\"read_num\": \"4036\",\n" +
				"\t\t\t\"is_read\": \"0\",\n" +
				"\t\t\t\"subtitle_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/lrc\\/15078008849754lrc\",\n" +
				"\t\t\t\"textbook_id\": \"90\",\n" +
				"\t\t\t\"textbookInfo\": {\n" +
				"\t\t\t\t\"id\": \"90\",\n" +
				"\t\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\t\"semester\": \"下册\",\n" +
				"\t\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15077795507522.jpg\",\n" +
				"\t\t\t\t\"version_name\": \"部编版\",\n" +
				"\t\t\t\t\"grade_num\": \"1\",\n" +
				"\t\t\t\t\"name\": \"一年级下册\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"voiceInfo\": {\n" +
				"\t\t\t\t\"id\": \"0\",\n" +
				"\t\t\t\t\"voice_time\": \"123\",\n" +
				"\t\t\t\t\"voice_url\": \"http:\\/\\/prvstatic.example\\/upload\\/pati\\/audio\\/15078008783325.?e=1531389890&token=ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER\",\n" +
				"\t\t\t\t\"name\": \"\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"jdVoice\": {},\n" +
				"\t\t\t\"jdSubtitle\": \"\",\n" +
				"\t\t\t\"type\": \"说明文\",\n" +
				"\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15078008788205.jpg\",\n" +
				"\t\t\t\"voiceShareInfo\": {},\n" +
				"\t\t\t\"jdVoiceShareInfo\": {}\n" +
				"\t\t},\n" +
				"\t\t\"userInfo\": {\n" +
				"\t\t\t\"id\": \"854083\",\n" +
				"\t\t\t\"nick\": \"用户乙\",\n" +
				"\t\t\t\"head_portrait\": \"http:\\/\\/pubstatic.example\\/upload\\/headportrait\\/8540831512652350.jpg\",\n" +
				"\t\t\t\"sex\": \"1\",\n" +
				"\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\"level\": \"辟寒大王\",\n" +
				"\t\t\t\"follow_num\": \"3\",\n" +
				"\t\t\t\"fans_num\": \"6\",\n" +
				"\t\t\t\"flower_num\": \"1\",\n" +
				"\t\t\t\"listen_num\": \"259\",\n" +
				"\t\t\t\"is_follow\": \"2\",\n" +
				"\t\t\t\"comment_num\": \"0\",\n" +
				"\t\t\t\"role\": \"1\",\n" +
				"\t\t\t\"feed_num\": \"0\",\n" +
				"\t\t\t\"province\": \"150000\",\n" +
				"\t\t\t\"city\": \"150600\",\n" +
				"\t\t\t\"read_num\": \"49\",\n" +
				"\t\t\t\"win_rate\": \"27.27\",\n" +
				"\t\t\t\"is_official\": \"0\"\n" +
				"\t\t},\n" +
				"\t\t\"works_type\": \"1\"\n" +
				"\t}, {\n" +
				"\t\t\"id\": \"2527690\",\n" +
				"\t\t\"listen_num\": \"2\",\n" +
				"\t\t\"flower_num\": \"0\",\n" +
				"\t\t\"create_time\": \"06-27 18:55\",\n" +
				"\t\t\"score\": \"59.57\",\n" +
				"\t\t\"comment_num\": \"0\",\n" +
				"\t\t\"readtextInfo\": {\n" +
				"\t\t\t\"id\": \"1205\",\n" +
				"\t\t\t\"name\": \"咕咚\",\n" +
				"\t\t\t\"lesson\": \"第二十课\",\n" +
				"\t\t\t\"read_num\": \"5580\",\n" +
				"\t\t\t\"is_read\": \"0\",\n" +
				"\t\t\t\"subtitle_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/lrc\\/15078008046935lrc\",\n" +
				"\t\t\t\"textbook_id\": \"90\",\n" +
				"\t\t\t\"textbookInfo\": {\n" +
				"\t\t\t\t\"id\": \"90\",\n" +
				"\t\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\t\"semester\": \"下册\",\n" +
				"\t\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15077795507522.jpg\",\n" +
				"\t\t\t\t\"version_name\": \"部编版\",\n" +
				"\t\t\t\t\"grade_num\": \"1\",\n" +
				"\t\t\t\t\"name\": \"一年级下册\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"voiceInfo\": {\n" +
				"\t\t\t\t\"id\": \"0\",\n" +
				"\t\t\t\t\"voice_time\": \"99\",\n" +
				"\t\t\t\t\"voice_url\": \"http:\\/\\/prvstatic.example\\/upload\\/pati\\/audio\\/15078007989151.?e=1531389890&token=ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER\",\n" +
				"\t\t\t\t\"name\": \"\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"jdVoice\": {},\n" +
				"\t\t\t\"jdSubtitle\": \"\",\n" +
				"\t\t\t\"type\": \"说明文\",\n" +
				"\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15078007981387.jpg\",\n" +
				"\t\t\t\"voiceShareInfo\": {},\n" +
				"\t\t\t\"jdVoiceShareInfo\": {}\n" +
				"\t\t},\n" +
				"\t\t\"userInfo\": {\n" +
				"\t\t\t\"id\": \"854083\",\n" +
				"\t\t\t\"nick\": \"用户乙\",\n" +
				"\t\t\t\"head_portrait\": \"http:\\/\\/pubstatic.example\\/upload\\/headportrait\\/8540831512652350.jpg\",\n" +
				"\t\t\t\"sex\": \"1\",\n" +
				"\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\"level\": \"辟寒大王\",\n" +
				"\t\t\t\"follow_num\": \"3\",\n" +
				"\t\t\t\"fans_num\": \"6\",\n" +
				"\t\t\t\"flower_num\": \"1\",\n" +
				"\t\t\t\"listen_num\": \"259\",\n" +
				"\t\t\t\"is_follow\": \"2\",\n" +
				"\t\t\t\"comment_num\": \"0\",\n" +
				"\t\t\t\"role\": \"1\",\n" +
				"\t\t\t\"feed_num\": \"0\",\n" +
				"\t\t\t\"province\": \"150000\",\n" +
				"\t\t\t\"city\": \"150600\",\n" +
				"\t\t\t\"read_num\": \"49\",\n" +
				"\t\t\t\"win_rate\": \"27.27\",\n" +
				"\t\t\t\"is_official\": \"0\"\n" +
				"\t\t},\n" +
				"\t\t\"works_type\": \"1\"\n" +
				"\t}, {\n" +
				"\t\t\"id\": \"2527653\",\n" +
				"\t\t\"listen_num\": \"2\",\n" +
				"\t\t\"flower_num\": \"0\",\n" +
				"\t\t\"create_time\": \"06-27 18:52\",\n" +
				"\t\t\"score\": \"62.76\",\n" +
				"\t\t\"comment_num\": \"0\",\n" +
				"\t\t\"readtextInfo\": {\n" +
				"\t\t\t\"id\": \"1204\",\n" +
				"\t\t\t\"name\": \"棉花姑娘\",\n" +
				"\t\t\t\"lesson\": \"第十九课\",\n" +
				"\t\t\t\"read_num\": \"4501\",\n" +
				"\t\t\t\"is_read\": \"0\",\n" +
				"\t\t\t\"subtitle_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/lrc\\/15078005197545lrc\",\n" +
				"\t\t\t\"textbook_id\": \"90\",\n" +
				"\t\t\t\"textbookInfo\": {\n" +
				"\t\t\t\t\"id\": \"90\",\n" +
				"\t\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\t\"semester\": \"下册\",\n" +
				"\t\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15077795507522.jpg\",\n" +
				"\t\t\t\t\"version_name\": \"部编版\",\n" +
				"\t\t\t\t\"grade_num\": \"1\",\n" +
				"\t\t\t\t\"name\": \"一年级下册\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"voiceInfo\": {\n" +
				"\t\t\t\t\"id\": \"0\",\n" +
				"\t\t\t\t\"voice_time\": \"100\",\n" +
				"\t\t\t\t\"voice_url\": \"http:\\/\\/prvstatic.example\\/upload\\/pati\\/audio\\/15078005131702.?e=1531389890&token=ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER\",\n" +
				"\t\t\t\t\"name\": \"\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"jdVoice\": {},\n" +
				"\t\t\t\"jdSubtitle\": \"\",\n" +
				"\t\t\t\"type\": \"说明文\",\n" +
				"\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15078005143106.jpg\",\n" +
				"\t\t\t\"voiceShareInfo\": {},\n" +
				"\t\t\t\"jdVoiceShareInfo\": {}\n" +
				"\t\t},\n" +
				"\t\t\"userInfo\": {\n" +
				"\t\t\t\"id\": \"854083\",\n" +
				"\t\t\t\"nick\": \"用户乙\",\n" +
				"\t\t\t\"head_portrait\": \"http:\\/\\/pubstatic.example\\/upload\\/headportrait\\/8540831512652350.jpg\",\n" +
				"\t\t\t\"sex\": \"1\",\n" +
				"\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\"level\": \"辟寒大王\",\n" +
				"\t\t\t\"follow_num\": \"3\",\n" +
				"\t\t\t\"fans_num\": \"6\",\n" +
				"\t\t\t\"flower_num\": \"1\",\n" +
				"\t\t\t\"listen_num\": \"259\",\n" +
				"\t\t\t\"is_follow\": \"2\",\n" +
				"\t\t\t\"comment_num\": \"0\",\n" +
				"\t\t\t\"role\": \"1\",\n" +
				"\t\t\t\"feed_num\": \"0\",\n" +
				"\t\t\t\"province\": \"150000\",\n" +
				"\t\t\t\"city\": \"150600\",\n" +
				"\t\t\t\"read_num\": \"49\",\n" +
				"\t\t\t\"win_rate\": \"27.27\",\n" +
				"\t\t\t\"is_official\": \"0\"\n" +
				"\t\t},\n" +
				"\t\t\"works_type\": \"1\"\n" +
				"\t}, {\n" +
				"\t\t\"id\": \"2521515\",\n" +
				"\t\t\"listen_num\": \"0\",\n" +
				"\t\t\"flower_num\": \"0\",\n" +
				"\t\t\"create_time\": \"06-26 19:05\",\n" +
				"\t\t\"score\": \"51.08\",\n" +
				"\t\t\"comment_num\": \"0\",\n" +
				"\t\t\"readtextInfo\": {\n" +
				"\t\t\t\"id\": \"1203\",\n" +
				"\t\t\t\"name\": \"小猴子下山\",\n" +
				"\t\t\t\"lesson\": \"第十八课\",\n" +
				"\t\t\t\"read_num\": \"5413\",\n" +
				"\t\t\t\"is_read\": \"0\",\n" +
				"\t\t\t\"subtitle_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/lrc\\/15078003355368lrc\",\n" +
				"\t\t\t\"textbook_id\": \"90\",\n" +
				"\t\t\t\"textbookInfo\": {\n" +
				"\t\t\t\t\"id\": \"90\",\n" +
				"\t\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\t\"semester\": \"下册\",\n" +
				"\t\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15077795507522.jpg\",\n" +
				"\t\t\t\t\"version_name\": \"部编版\",\n" +
				"\t\t\t\t\"grade_num\": \"1\",\n" +
				"\t\t\t\t\"name\": \"一年级下册\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"voiceInfo\": {\n" +
				"\t\t\t\t\"id\": \"0\",\n" +
				"\t\t\t\t\"voice_time\": \"76\",\n" +
				"\t\t\t\t\"voice_url\": \"http:\\/\\/prvstatic.example\\/upload\\/pati\\/audio\\/15078003294466.?e=1531389890&token=ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER\",\n" +
				"\t\t\t\t\"name\": \"\"\n" +
				"\t\t\t},\n" +
				"\t\t\t\"jdVoice\": {},\n" +
				"\t\t\t\"jdSubtitle\": \"\",\n" +
				"\t\t\t\"type\": \"说明文\",\n" +
				"\t\t\t\"cover_url\": \"http:\\/\\/pubstatic.example\\/upload\\/pati\\/image\\/15078003308568.jpg\",\n" +
				"\t\t\t\"voiceShareInfo\": {},\n" +
				"\t\t\t\"jdVoiceShareInfo\": {}\n" +
				"\t\t},\n" +
				"\t\t\"userInfo\": {\n" +
				"\t\t\t\"id\": \"854083\",\n" +
				"\t\t\t\"nick\": \"用户乙\",\n" +
				"\t\t\t\"head_portrait\": \"http:\\/\\/pubstatic.example\\/upload\\/headportrait\\/8540831512652350.jpg\",\n" +
				"\t\t\t\"sex\": \"1\",\n" +
				"\t\t\t\"grade\": \"一年级\",\n" +
				"\t\t\t\"level\": \"辟寒大王\",\n" +
				"\t\t\t\"follow_num\": \"3\",\n" +
				"\t\t\t\"fans_num\": \"6\",\n" +
				"\t\t\t\"flower_num\": \"1\",\n" +
				"\t\t\t\"listen_num\": \"259\",\n" +
				"\t\t\t\"is_follow\": \"2\",\n" +
				"\t\t\t\"comment_num\": \"0\",\n" +
				"\t\t\t\"role\": \"1\",\n" +
				"\t\t\t\"feed_num\": \"0\",\n" +
				"\t\t\t\"province\": \"150000\",\n" +
				"\t\t\t\"city\": \"150600\",\n" +
				"\t\t\t\"read_num\": \"49\",\n" +
				"\t\t\t\"win_rate\": \"27.27\",\n" +
				"\t\t\t\"is_official\": \"0\"\n" +
				"\t\t},\n" +
				"\t\t\"works_type\": \"1\"\n" +
				"\t}]\n" +
				"}").getJsonArray("readList");
		// The list holds five entries, so the loop runs for indexes 0 to 4.
		for(int i=0;i<readList.size();i++){
			// Logs each index under the "dev" tag as the loop runs.
			MyLog.i("dev","i = "+i);
			// Every entry goes into newReads, so it ends with all five reads in array order.
			readPageData.newReads.add(ReadBriefInfoData.parser((JsonObject) readList.get(i)));
			// Each entry is parsed a second time for hotReads instead of reusing the object just
			// added to newReads.
			readPageData.hotReads.add(ReadBriefInfoData.parser((JsonObject) readList.get(i)));
		}
		// Drops the last hottest entry, so with five parsed entries hotReads keeps four (indexes 0
		// to 3) while newReads keeps five; on an empty list, size minus one would be -1 and remove
		// would throw IndexOutOfBoundsException.
		readPageData.hotReads.remove(readPageData.hotReads.size()-1);

		// Unlike the other sections, no new contentList is assigned after this line, so the add
		// below uses whatever list the adObjectList constructor set up.
		readPageData.footer = new adObjectList();
		// The footer gets a single image item with content only.
		item = new adObjectList.AdDataItem();
		item.content = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1531400440874&di=0c45ff9f3c994e4525dbe20c8f9780f9&imgtype=0&src=http%3A%2F%2Fs9.rr.itc.cn%2Fr%2FwapChange%2F20172_4_18%2Fa0xelv7175270188959.jpeg";
		// Adds the lone footer item, so the footer has one entry at index 0.
		readPageData.footer.contentList.add(item);
		// Returns the filled instance; only planMap and the unnamed optional values stay at their
		// defaults.
		return readPageData;
	}


	/**
	 * Maps a level string to one of ten drawable resource ids, trying each value from "1" to "10"
	 * in turn; the name says ImageView id, but the value returned is a drawable resource id.
	 */
	public static int getLevelImageViewId(String level){
		// Starts from the level 1 icon so the method returns a valid drawable even before any
		// branch runs.
		int imageResId = R.drawable.icon_level_1;
		// TextUtils.equals accepts null, so a null level matches no branch and falls through to
		// the final else instead of throwing.
		if (TextUtils.equals(level, "1")) {
			imageResId = R.drawable.icon_level_1;
		} else if(TextUtils.equals(level, "2")){
			imageResId = R.drawable.icon_level_2;
		}
		else if(TextUtils.equals(level, "3")){
			imageResId = R.drawable.icon_level_3;
		}
		else if(TextUtils.equals(level, "4")){
			imageResId = R.drawable.icon_level_4;
		}
		else if(TextUtils.equals(level, "5")){
			imageResId = R.drawable.icon_level_5;
		}
		else if(TextUtils.equals(level, "6")){
			imageResId = R.drawable.icon_level_6;
		}
		else if(TextUtils.equals(level, "7")){
			imageResId = R.drawable.icon_level_7;
		}
		else if(TextUtils.equals(level, "8")){
			imageResId = R.drawable.icon_level_8;
		}
		else if(TextUtils.equals(level, "9")){
			imageResId = R.drawable.icon_level_9;
		}
		else if(TextUtils.equals(level, "10")){
			imageResId = R.drawable.icon_level_10;
		}
		else{
			// Any other input, such as "0", "11", "01" or null, gets the level 1 icon; for example
			// "10" returns icon_level_10, while "11" returns icon_level_1.
			imageResId = R.drawable.icon_level_1;
		}
		// Only exact string matches count, so a level with leading or trailing spaces also gets
		// the level 1 icon.
		return imageResId;
	}

}
