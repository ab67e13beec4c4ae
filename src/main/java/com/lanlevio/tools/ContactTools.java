/*
 * Keeps one static contact list that screens read; setContactsList replaces it with a sorted copy,
 * and initContacts builds contacts from the SDK's conversation list and hands them to
 * UCS_IMUIManager.
 */
package com.lanlevio.tools;

import android.content.Context;

import com.lanlevio.im_UIdemo.UCS_IMUIManager;
import com.lanlevio.model.SortModel;
import com.yzxIM.IMManager;
import com.yzxIM.data.db.ConversationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The IM UI's contact list, shared by its screens, sorted by sort letter ("#" and none last).
 */
public class ContactTools {

    private static List<SortModel> sSourceDateList = new ArrayList<>();

    public static List<SortModel> getSourceDateList() {
        return sSourceDateList;
    }

    public static void setContactsList(List<SortModel> contacts) {
        // Sorts a copy, so the caller's list keeps its own order.
        List<SortModel> sorted = new ArrayList<>(contacts);
        Collections.sort(sorted, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel a, SortModel b) {
                return sortKey(a).compareTo(sortKey(b));
            }
        });
        // The reference is replaced, not filled, so a list got from getSourceDateList earlier
        // keeps the old contents.
        sSourceDateList = sorted;
    }

    private static String sortKey(SortModel contact) {
        String letter = contact.getSortLetters();
        // "~" sorts after every letter, so "#" and null go last; Collections.sort is stable, so
        // contacts "B", "#", "A" come out "A", "B", "#".
        return letter == null || "#".equals(letter) ? "~" : letter;
    }

    /** Makes the list from the signed-in user's conversations: a contact for each target. */
    public static void initContacts(Context context) {
        List<SortModel> contacts = new ArrayList<>();
        for (ConversationInfo info : IMManager.getInstance(context).getConversationList()) {
            contacts.add(new SortModel(info.getTargetId(), info.getConversationTitle()));
        }
        UCS_IMUIManager.setFriendListContacts(contacts);
    }
}
