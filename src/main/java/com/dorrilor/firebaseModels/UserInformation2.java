/*
 * User profile whose status is stored under the key Status. The constructor sets it offline with
 * timestamp "0".
 */
package com.dorrilor.firebaseModels;

import com.google.firebase.database.PropertyName;

public class UserInformation2 {

    public String email;
    public String name;

    @PropertyName("Status")
    public Status status = new Status();

    public String profilePicUrl;



    public UserInformation2(){
        status.isOnline = "false";
        status.timeStamp = "0";
    }
}
