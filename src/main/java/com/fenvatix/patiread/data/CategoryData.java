/*
 * A category node for a tree, where each node has an id and a parent id and a parent id of "0"
 * marks a root. Callers put roots into a list with addData and attach each child to its parent
 * with addChild, which accepts only a node whose parent_id equals this node's id. Equality is
 * decided by id.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 分类数据(用于表示树形结构)
 */
public class CategoryData extends BaseListItemData {
    public final String TAG = "com.db.sublist.subjectListData";


    public String id = "";            // 分类id
    public String parent_id = "";     // 分类父id
    public String name = "";          // 名称

    public String checked = "0";      // 是否选中(服务器数据为Integer类型,为了方便这里都设置为String类型)


    public ArrayList<CategoryData> childs;

    public CategoryData() {
    }

    public CategoryData(String id, String parent_id, String name) {
        super();
        this.id = id;
        this.parent_id = parent_id;
        this.name = name;
    }

    /**
     * There is no null check, so a null object throws NullPointerException. The defaults of empty
     * strings and "0" are overwritten by whatever getString returns.
     */
    public static CategoryData parser(JsonObject mJsonObject) {
        CategoryData mCategoryData = new CategoryData();

        mCategoryData.id = mJsonObject.getString("id");
        mCategoryData.parent_id = mJsonObject.getString("parent_id");
        mCategoryData.name = mJsonObject.getString("name");

        mCategoryData.checked = mJsonObject.getString("checked");


        return mCategoryData;
    }


    /**
     * Returns false for null, for a root, or for a node of another parent. Otherwise the children
     * list is created on first use and m is appended. Duplicates are not checked, so the same
     * child can be added twice.
     */
    public boolean addChild(CategoryData m) {
        if (m == null) {
            return false;
        }

        //属于根节点,不可添加为子节点
        if (TextUtils.equals(m.parent_id, "0")) {
            return false;
        }

        //父id不相等,不是子节点
        if (!TextUtils.equals(m.parent_id, this.id)) {
            return false;
        }

        if (this.childs == null) {
            this.childs = new ArrayList<CategoryData>();
        }
        this.childs.add(m);
        return true;
    }


    /**
     * @param list 作为树的根节点列表
     * @param m    可作为根节点的相关数据
     */
    public static <T extends CategoryData> boolean addData(ArrayList<T> list,
                                                           T m) {
        // Only roots are added. A node with any other parent_id is left for addChild, and false is
        // returned. A null m throws NullPointerException.
        if (TextUtils.equals(m.parent_id, "0")) {
            list.add(m);
            return true;
        }

        return false;

    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {

        // super.equals is Object identity, so the same instance matches at once. Otherwise two
        // CategoryData objects are equal when their ids match, and two null ids also match.
        if (super.equals(o)) {
            return true;
        }

        if (!(o instanceof CategoryData)) {
            return false;
        }

        CategoryData tmpO = (CategoryData) o;
        return TextUtils.equals(tmpO.id, this.id);
    }


    /**
     * Multi-line debug text of the fields, whereas toString returns only the name.
     */
    public String toString2() {
        return "CategoryData [id=" + id + "\n parent_id="
                + parent_id + "\n name=" + name + "\n childs="
                + "\n checked=" + checked + "]";
    }

}
