package com.jalsatro.jalsatro_android.modules.contact;

public enum ContactMenu {
    ALL("全部朋友"),
    JALSATRO("币信朋友"),
    PHONE("通讯录朋友")
    ;

    private String str;

    ContactMenu(String str){
        this.str = str;
    }

    @Override
    public String toString() {
        return str;
    }

    /**
     * Matches on the display label. An unknown or null label gives JALSATRO, not ALL.
     */
    public static ContactMenu parse(String str){
        for(ContactMenu contactMenu: ContactMenu.values()){
            if(contactMenu.toString().equals(str)){
                return contactMenu;
            }
        }
        return ContactMenu.JALSATRO;
    }
}
