/*
 * Checks two comparators that order contacts by their index letter. PinyinComparator orders server
 * contact beans; ContactItemModelComparator orders list items, where the recent-contacts label
 * sorts first. Indexes come from CharacterParser.getSpellingFirstChar. Both tests check that
 * entries with equal indexes keep their input order, which relies on Collections.sort being
 * stable.
 */
package com.jalsatro.jalsatro_android.global.utils.pinyin;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.netmodels.contact.ContactListBean;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactComparatorTest {

    @Test
    public void contactsSortByFirstLetterWithHashLast() {
        List<ContactListBean.ContactsBean> contacts = new ArrayList<>();
        // Mixed inputs: Chinese and Latin names, a lower-case name, a digit string and null; the
        // expected list shows both the digits and null map to "#".
        for (String name : new String[]{"张三", "123", "bob", "阿明", null, "Carl"}) {
            ContactListBean.ContactsBean bean = new ContactListBean.ContactsBean();
            bean.index = CharacterParser.getInstance().getSpellingFirstChar(name);
            contacts.add(bean);
        }
        // A copy of the input order, so the tie check can name which beans should fill the "#"
        // slots.
        List<ContactListBean.ContactsBean> given = new ArrayList<>(contacts);
        Collections.sort(contacts, new PinyinComparator());

        List<String> indexes = new ArrayList<>();
        for (ContactListBean.ContactsBean bean : contacts) {
            indexes.add(bean.index);
        }
        // Letters in alphabetical order, lower-case "bob" indexed as "B", and "#" after every
        // letter.
        assertEquals(Arrays.asList("A", "B", "C", "Z", "#", "#"), indexes);
        // contacts under one index keep the server's order
        assertEquals(Arrays.asList(given.get(1), given.get(4)), contacts.subList(4, 6));
    }

    @Test
    public void recentContactsComeFirst() {
        // The localized recent-contacts label, used directly as an index value.
        String recent = App.getCtx().getString(R.string.recent_contact);
        List<ContactItemModel> items = new ArrayList<>();
        // Recent and "#" entries are interleaved with letter indexes so the sort must move both
        // groups.
        for (String index : new String[]{"#", CharacterParser.getInstance().getSpellingFirstChar("王五"), recent,
                CharacterParser.getInstance().getSpellingFirstChar("Anna"), recent, "#"}) {
            ContactItemModel item = new ContactItemModel();
            item.index = index;
            items.add(item);
        }
        List<ContactItemModel> given = new ArrayList<>(items);
        Collections.sort(items, new ContactItemModelComparator());

        List<String> indexes = new ArrayList<>();
        for (ContactItemModel item : items) {
            indexes.add(item.index);
        }
        // Recent entries first, then letters, with "#" last.
        assertEquals(Arrays.asList(recent, recent, "A", "W", "#", "#"), indexes);
        // Both recent items keep their input order, index 2 before index 4; the "#" pair is
        // checked the same way below.
        assertEquals(Arrays.asList(given.get(2), given.get(4)), items.subList(0, 2));
        assertEquals(Arrays.asList(given.get(0), given.get(5)), items.subList(4, 6));
    }
}
