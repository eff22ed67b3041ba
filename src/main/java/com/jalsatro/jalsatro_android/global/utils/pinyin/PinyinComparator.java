/*
 * Orders contact beans by index label: a null index sorts first, then "@", then the other labels
 * by String.compareTo, with "#" last.
 */
package com.jalsatro.jalsatro_android.global.utils.pinyin;

import com.jalsatro.jalsatro_android.data.netmodels.contact.ContactListBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactListBean.ContactsBean> {

    @Override
    public int compare(ContactListBean.ContactsBean o1, ContactListBean.ContactsBean o2) {
        String o1Index = o1.index;
        String o2Index = o2.index;
        //排序 @排在最前，其他字母顺序排序，将#排在最后
        // A null index comes first.
        if (o1Index == null || o2Index == null) {
            return o1Index == null ? (o2Index == null ? 0 : -1) : 1;
        }
        if (o1Index.equals(o2Index)) {
            return 0;
        } else if (o1Index.equals("@") || o2Index.equals("#")) {
            return -1;
        } else if (o1Index.equals("#") || o2Index.equals("@")) {
            return 1;
        } else {
            return o1Index.compareTo(o2Index);
        }

    }
}
