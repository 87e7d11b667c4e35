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
     * Returns the avata of the first friend whose id matches, or "" if none. id must be non-null.
     */
    public String getAvataById(String id) {
        for (Friend friendData : listFriend) {
            if (id.equals(friendData.id))
                return friendData.avata;
        }
        return "";
    }

    public void setListFriend(ArrayList<Friend> listFriend) {
        this.listFriend = listFriend;
    }

    /**
     * Orders friends by their last message, newest first. message.timeStamp is epoch milliseconds
     * stored as a string.
     */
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


                    // Comparison is to the whole second: 1500000000123 and 1500000000999 ms give
                    // the same date.
                    SimpleDateFormat sdfLast = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String itemLatestDateStr = sdfLast.format(new Date(Long.parseLong(o1.message.timeStamp)));
                    Date itemLatestDate = sdfLast.parse(itemLatestDateStr);

                    SimpleDateFormat sdfProduct = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String productDateStr = sdfProduct.format(new Date(Long.parseLong(o2.message.timeStamp)));
                    Date productDate = sdfProduct.parse(productDateStr);


                    if (itemLatestDate.after(productDate))
                        return -1;
                    else {
                        return itemLatestDate.before(productDate) ? 1 : 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
}
