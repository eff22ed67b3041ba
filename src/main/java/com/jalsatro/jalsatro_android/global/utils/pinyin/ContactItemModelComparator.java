/*
 * Orders contact items by their index label: the recent-contacts label comes first, "#" comes
 * last, and other labels sort by String.compareTo.
 */
package com.jalsatro.jalsatro_android.global.utils.pinyin;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.global.App;

import java.util.Comparator;

/**
 * 自定义比较器 （用于排序
 */
public class ContactItemModelComparator implements Comparator<ContactItemModel> {


    /**
     * Loaded once when the class is first used, so an index must equal this localized text exactly
     * to sort first.
     */
    private static String strRecentContact = App.getCtx().getString(R.string.recent_contact);

    @Override
    public int compare(ContactItemModel o1, ContactItemModel o2) {
        String o1Index = o1.index;
        String o2Index = o2.index;
        //排序 最近联系人永远在第一个位置，其他字母顺序排序，将#排在最后
        if (o1Index.equals(o2Index)) {
            return 0;
        } else if (o2Index.equals("#")) {
            return -1;
        } else if (o1Index.equals(strRecentContact)) {
            return -1;
        } else if (o2Index.equals(strRecentContact)) {
            return 1;
        } else if (o1Index.equals("#")) {
            return 1;
        } else {
            return o1Index.compareTo(o2Index);
        }

    }
}
