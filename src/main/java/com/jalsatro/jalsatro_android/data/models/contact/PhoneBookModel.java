/*
 * Holds a phone-book contact's name and phone number, both set by the constructor.
 */
package com.jalsatro.jalsatro_android.data.models.contact;

public class PhoneBookModel {

    public PhoneBookModel(String name, String phoneNum) {
        this.name = name;
        this.phonenum = phoneNum;
    }

    public String name;
    public String phonenum;
}
