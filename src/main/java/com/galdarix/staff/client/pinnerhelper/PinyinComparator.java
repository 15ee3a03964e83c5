package com.galdarix.staff.client.pinnerhelper;

import com.galdarix.staff.client.entity.FriendsUserInfoEntity;

import java.util.Comparator;

/**
 * Orders contacts by index letter, A to Z, with "#" (and a missing letter) last.
 */
public class PinyinComparator implements Comparator<FriendsUserInfoEntity> {

    @Override
    public int compare(FriendsUserInfoEntity o1, FriendsUserInfoEntity o2) {
        return key(o1.getLetter()).compareTo(key(o2.getLetter()));
    }

    private static String key(String letter) {
        return letter == null || letter.equals("#") ? "\uffff" : letter;
    }
}
