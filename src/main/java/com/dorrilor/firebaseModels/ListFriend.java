/*
 * Keeps a list of friends, finds an avatar by friend id and orders friends by their message time,
 * newest first.
 */
package com.dorrilor.firebaseModels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ListFriend {
    private ArrayList<Friend> listFriend = new ArrayList<>();

    public ArrayList<Friend> getListFriend() {
        return listFriend;
    }

    /**
     * Scans in order and returns the first match's avatar, or an empty string if no friend has
     * that id. id must be non-null, since equals is called on it.
     */
    public String getAvataById(String id) {
        for (Friend friendData : listFriend) {
            if (id.equals(friendData.id))
                return friendData.avata;
        }
        return "";
    }

    /**
     * Stores the given list by reference, so later sorts reorder the caller's list.
     */
    public void setListFriend(ArrayList<Friend> listFriend) {
        this.listFriend = listFriend;
    }

    public void sortList() {
        Collections.sort(listFriend, new Comparator<Friend>() {

            @Override
            public int compare(Friend o1, Friend o2) {
                try {
                    // A message with an empty timestamp (the UserInformation default) sorts after
                    // any other.
                    if (o1.message.timeStamp.length()==0||o2.message.timeStamp.length()==0){
                        return Boolean.compare(o1.message.timeStamp.length()==0, o2.message.timeStamp.length()==0);
                    }


                    // Formatting and parsing back keeps only whole seconds, so timestamps "2500"
                    // and "2900" both become second 2 and compare equal.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr1 = format1.format(new Date(Long.parseLong(o1.message.timeStamp)));
                    Date date1 = format1.parse(dateStr1);

                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr2 = format2.format(new Date(Long.parseLong(o2.message.timeStamp)));
                    Date date2 = format2.parse(dateStr2);


                    if (date1.after(date2))
                        return -1;
                    else {
                        // Unlike Consersation, there is no millisecond tie-break: equal seconds
                        // return 0, and the stable Collections.sort keeps those friends in their
                        // earlier order.
                        return date1.before(date2) ? 1 : 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reached only when parsing throws, and the pair then counts as equal.
                return 0;
            }
        });
    }
}
