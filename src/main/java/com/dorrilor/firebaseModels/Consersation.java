/*
 * Holds one conversation's messages in a list and sorts them newest first by their millisecond
 * timeStamp strings.
 */
package com.dorrilor.firebaseModels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Consersation {
    private ArrayList<Message> listMessageData = new ArrayList<>();

    /**
     * Returns the live list, so callers add messages straight into it and then call sortList.
     */
    public ArrayList<Message> getListMessageData() {
        return listMessageData;
    }

    public void sortList() {
        Collections.sort(listMessageData, new Comparator<Message>() {

            @Override
            public int compare(Message o1, Message o2) {
                try {
                    // Messages with an empty timestamp sort after all others.
                    if (o1.timeStamp.length()==0||o2.timeStamp.length()==0){
                        return Integer.compare(o1.timeStamp.length()==0 ? 1 : 0, o2.timeStamp.length()==0 ? 1 : 0);
                    }


                    // Formatting and parsing back keeps only whole seconds, so timestamps "1500"
                    // and "1200" both become second 1 and compare as equal dates.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr1 = format1.format(new Date(Long.parseLong(o1.timeStamp)));
                    Date date1 = format1.parse(dateStr1);

                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr2 = format2.format(new Date(Long.parseLong(o2.timeStamp)));
                    Date date2 = format2.parse(dateStr2);


                    if (date1.after(date2))
                        return -1;
                    else if (date1.before(date2))
                        return 1;
                    else {
                        // Within the same second the raw milliseconds decide, larger first: o1
                        // "1500" and o2 "1200" give compare(1200, 1500) = -1, so o1 goes first.
                        return Long.compare(Long.parseLong(o2.timeStamp), Long.parseLong(o1.timeStamp));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reached only after a ParseException, and the pair then counts as equal.
                return 0;
            }
        });
    }
}
