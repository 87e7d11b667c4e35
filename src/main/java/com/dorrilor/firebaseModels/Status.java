package com.dorrilor.firebaseModels;

/**
 * Both fields are strings, so compare them as text, not as a boolean or a number.
 */
public class Status {
    public String isOnline = "false"; // true if user 's online, else false
    public String timeStamp = "0"; // time user last log in

}
