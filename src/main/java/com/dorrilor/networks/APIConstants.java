/*
 * Central table of the server endpoints and of the form-field keys that the networking code sends
 * to them. Every endpoint URL is built by appending a script name to BASE_URL, so all requests go
 * to one host and path prefix chosen once. Most banner sections pair an endpoint's keys with its
 * URL, and request classes such as ChatNotificationAPIThread and UpdateStatusThread read both from
 * here. Many keys repeat the same string under different names. Nothing in the class ties a key to
 * a URL except that grouping, so a request class must take its keys from the matching section.
 */
package com.dorrilor.networks;

public class APIConstants {
    private static String BASE_URL = System.getProperty("dorrilor.base_url", "https://appserver.example/APIV2/");
    /**
     * Not final, so unlike the keys below it is not a compile-time constant: readers see its
     * current value at run time, and any class can reassign it.
     */
    public static String DeviceType = "Android";


    /**
     * String literals declared static final like this one are inlined by javac into every class
     * that uses them, so changing a key's value means recompiling all callers, not only this
     * class. The same userid string is also defined as PARAM_userid and under many per-endpoint
     * names further down.
     */
    public static final String PARAM_UserId = "userid";
    /**
     * Capitalized Latitude and Longitude differ from the lat/long keys of the search groups and
     * from the latitude/longitude keys of the event search group; use the spelling from the
     * endpoint's own group.
     */
    public static final String PARAM_Latitude = "Latitude";
    public static final String PARAM_Longitude = "Longitude";

    public static final String PARAM_city = "city";
    public static final String PARAM_country = "country";
    public static final String PARAM_description = "description";
    public static final String PARAM_enddate = "enddate";
    public static final String PARAM_forum = "forum";
    /**
     * lokkingFor is the literal key sent. The profile and settings groups hold their own copies of
     * this literal, so changing it here alone leaves those requests sending the old string.
     */
    public static final String PARAM_lokkingFor = "lokkingFor";
    /**
     * Lower-case maritalStatus here, while the profile and settings groups send MaritalStatus with
     * a capital M.
     */
    public static final String PARAM_maritalStatus = "maritalStatus";
    public static final String PARAM_otherid = "otherid";
    public static final String PARAM_startdate = "startdate";
    public static final String PARAM_status = "status";
    public static final String PARAM_title = "title";


    //================== GET APP VERSION ==================

    public static final String PARAM_platform = "Platform";
    /**
     * Like every URL here, it is built from BASE_URL at class initialization rather than written
     * as a literal, so callers read it at run time and are not inlined with it.
     */
    public static final String GET_APP_VERSION = BASE_URL + "get_app_version.php";

    //================== REGISTER ==================

    public static final String PARAM_type = "type";
    public static final String PARAM_token = "token";

    public static final String PARAM_name = "name";
    public static final String PARAM_email = "email";
    public static final String PARAM_password = "password";
    public static final String PARAM_dob = "dob";
    public static final String PARAM_gender = "gender";
    public static final String REGISTER_API_URL = BASE_URL + "register.php";


    //================== LOGIN ==================

    public static final String PARAM_userid = "userid";
    public static final String PARAM_deviceType = "deviceType";
    public static final String LOGIN_API_URL = BASE_URL + "login.php";


    //================== FORGOT PASSWORD ==================

    public static final String PARAM_username = "username";
    public static final String FORGOTPASSWORD_API_URL = BASE_URL + "forgotPassword.php";


    //================== DELETE ACCOUNT ==================

    public static final String DELETE_ACCOUNT_API_URL = BASE_URL + "deleteUser.php";


      //================== CHANGE PASSWORD ==================

    public static final String PARAM_OldPassword = "OldPassword";
    public static final String PARAM_NewPassword = "NewPassword";
    public static final String CHANGEPASSWORD_API_URL = BASE_URL + "changePassword.php";


    //================== ADD POST API ==================

    public static final String PARAM_ADDPOST_userid = "userid";
    public static final String ADDPOST_API_URL = BASE_URL + "addPost.php";


    //================== FRIENDS AND REQUESTS LIST API ==================

    public static final String FRIENDS_AND_REQUEST_API_URL = BASE_URL + "friendRequestList.php";


    //================== SUBSCRIPTION API ==================

    public static final String SUBSCRIPTION_API_URLL = BASE_URL + "saveSubscription.php";
    /**
     * Saving and reading a subscription use two separate scripts; callers refer to both constants
     * by their exact names, ending in URLL.
     */
    public static final String GET_SUBSCRIPTION_API_URLL = BASE_URL + "getSubscription.php";

    //================== USER LAST LOGIN API ==================

    public static final String UserLastLogin_API_URL = BASE_URL + "UserLastLogin.php";

    //================== SEND FRIEND REQUEST API ==================

    public static final String PARAM_SEND_FRIEND_REQUEST_userid = "userid";
    /**
     * Same strings as the generic PARAM_UserId and PARAM_otherid; these aliases only add the
     * endpoint name, and the wire keys are identical.
     */
    public static final String PARAM_SEND_FRIEND_REQUEST_otherid = "otherid";
    public static final String SEND_FRIEND_REQUEST_API_URL = BASE_URL + "add_friend.php";


    //================== ACCEPT / DELETE REQUEST API ==================

    public static final String PARAM_CANCEL_userid = "userid";
    public static final String PARAM_CANCEL_otherid = "otherid";
    /**
     * PARAM_CANCEL_userid and this status key are also what UpdateStatusThread sends to
     * UserLastLogin_API_URL, so changing their values alters that request as well as
     * accept/delete.
     */
    public static final String PARAM_CANCEL_status = "status";
    public static final String AcceptDeleteRequest_API_URL = BASE_URL + "AcceptDeleteRequest.php";


    //================== Upload Profile Picture API ==================
    public static final String Upload_Profile_Picture_API_URL = BASE_URL + "image_upload.php";

    //================== LOGOUT API ==================

    public static final String LOGOUT_API_URL = BASE_URL + "logout.php";

    //================== EDIT MY PROFILE API ==================

    public static final String PARAM_PROFILE_userid = "userid";
    /**
     * Profile keys mix lower-case spellings (name, dob, city) with capitalized ones (Smoker,
     * Height, BodyType). Each literal is the exact key sent, so copying a key between groups must
     * keep its case.
     */
    public static final String PARAM_PROFILE_name = "name";
    public static final String PARAM_PROFILE_dob = "dob";
    public static final String PARAM_PROFILE_gender = "gender";
    public static final String PARAM_PROFILE_lokkingFor = "lokkingFor";
    public static final String PARAM_PROFILE_country = "country";
    public static final String PARAM_PROFILE_city = "city";
    /**
     * Capital M, unlike PARAM_maritalStatus, which sends maritalStatus.
     */
    public static final String PARAM_PROFILE_MaritalStatus = "MaritalStatus";
    public static final String PARAM_PROFILE_Schildrens = "childrens";
    public static final String PARAM_PROFILE_cars = "cars";
    public static final String PARAM_PROFILE_drinks = "drinks";
    public static final String PARAM_PROFILE_drugs = "drugs";
    public static final String PARAM_PROFILE_Smoker = "Smoker";
    public static final String PARAM_PROFILE_Height = "Height";
    public static final String PARAM_PROFILE_BodyType = "BodyType";
    public static final String PARAM_PROFILE_Ethnicity = "Ethnicity";
    public static final String PARAM_PROFILE_EyeColor = "EyeColor";
    public static final String PARAM_PROFILE_To_find = "To_find";
    public static final String Edit_My_Profile_API_URL = BASE_URL + "editProfile.php";


    //================== SAVE SETTINGS API ==================

    public static final String PARAM_SETTINGS_userid = "userid";
    /**
     * ProfilePicture, Age and GenderType appear only in the settings group; every other settings
     * key shares its literal with a key in the profile group.
     */
    public static final String PARAM_SETTINGS_ProfilePicture = "ProfilePicture";
    public static final String PARAM_SETTINGS_Age = "Age";
    public static final String PARAM_SETTINGS_GenderType = "GenderType";
    public static final String PARAM_SETTINGS_city = "city";
    public static final String PARAM_SETTINGS_country = "country";
    public static final String PARAM_SETTINGS_dob = "dob";
    public static final String PARAM_SETTINGS_lokkingFor = "lokkingFor";
    public static final String PARAM_SETTINGS_MaritalStatus = "MaritalStatus";
    public static final String PARAM_SETTINGS_drinks = "drinks";
    public static final String PARAM_SETTINGS_drugs = "drugs";
    public static final String PARAM_SETTINGS_Height = "Height";
    public static final String PARAM_SETTINGS_BodyType = "BodyType";
    public static final String PARAM_SETTINGS_Ethnicity = "Ethnicity";
    public static final String PARAM_SETTINGS_EyeColor = "EyeColor";
    public static final String PARAM_SETTINGS_Smoker = "Smoker";
    public static final String PARAM_SETTINGS_To_find = "To_find";
    public static final String SAVE_SETTINGS_API_URL = BASE_URL + "saveSettings.php";


    //================== GET PHOTO ALBUMS API ==================

    public static final String PHOTO_ALBUMS_API_URL = BASE_URL + "album_list.php";

    //================== UPLOAD ALBUM PHOTOS API ==================

    public static final String PARAM_UPLOADPHOTOS_userid = "userid";
    public static final String PARAM_UPLOADPHOTOS_description = "description";
    /**
     * Album upload sends only userid and description as named keys here.
     */
    public static final String UPLOAD_ALBUM_PHOTOS_API_URL = BASE_URL + "album_create.php";


    //================== DELETE ALBUM PHOTO API ==================

    public static final String PARAM_PHOTOS_userid = "userid";
    public static final String PARAM_PHOTOS_imageid = "imageid";
    /**
     * Deleting a photo identifies it by imageid together with userid.
     */
    public static final String DELETE_PHOTO_ALBUMS_API_URL = BASE_URL + "deleteAlbumImage.php";


    //================== GET TOPIC (FORUMS) LISTING API ==================

    public static final String PARAM_GET_TOPIC_LISTING_page = "page";
    /**
     * page appears in each listing group (topics, comments, members, events), with the same
     * literal in all of them.
     */
    public static final String PARAM_GET_TOPIC_LISTING_userid = "userid";
    public static final String GET_TOPIC_LISTING_API_URL = BASE_URL + "postListing.php";


    //================== SEARCH TOPICS ==================

    public static final String PARAM_SEARCH_TOPICS_lat = "lat";
    /**
     * Topic search spells its coordinates lat and long, matching member search rather than the
     * Latitude or latitude forms used elsewhere.
     */
    public static final String PARAM_SEARCH_TOPICS_long = "long";
    public static final String PARAM_SEARCH_TOPICS_miles = "miles";


    //================== GET PUBLIC COMMENTS LISTING API ==================

    public static final String PARAM_PUBLIC_COMMENTS_LISTING_postid = "postid";
    public static final String PARAM_PUBLIC_COMMENTS_LISTING_userid = "userid";
    public static final String PARAM_PUBLIC_COMMENTS_LISTING_page = "page";
    /**
     * Comment listing is keyed by postid as well as userid and page.
     */
    public static final String GET_PUBLIC_COMMENTS_LISTING_API_URL = BASE_URL + "PostCommentList.php";


    //================== POST COMMENT API ==================

    public static final String PARAM_POST_COMMENT_userid = "userid";
    public static final String PARAM_POST_COMMENT_postid = "postid";
    public static final String PARAM_POST_COMMENT_comment = "comment";
    /**
     * The comment text travels under the key comment, next to userid and postid.
     */
    public static final String POST_COMMENT_API_URL = BASE_URL + "addPostComment.php";


    //================== MEMBERS LIST API ==================

    public static final String PARAM_MEMBERS_LIST_page = "page";
    public static final String PARAM_MEMBERS_LIST_userid = "userid";
    public static final String MEMBERS_LIST_API_URL = BASE_URL + "MemberList.php";


    //================== CREATE AN EVENT API ==================

    public static final String PARAM_CREATE_AN_EVENT_UserId = "UserId";
    /**
     * Event creation sends its user key as UserId with capitals, while the edit group sends
     * userid, so the two groups cannot be swapped key for key.
     */
    public static final String PARAM_CREATE_AN_EVENT_EventLocationName = "EventLocationName";
    public static final String PARAM_CREATE_AN_EVENT_Address = "Address";
    public static final String PARAM_CREATE_AN_EVENT_Zipcode = "Zipcode";
    public static final String PARAM_CREATE_AN_EVENT_City = "City";
    public static final String PARAM_CREATE_AN_EVENT_State = "State";
    public static final String PARAM_CREATE_AN_EVENT_Country = "Country";
    public static final String PARAM_CREATE_AN_EVENT_StartDate = "StartDate";
    public static final String PARAM_CREATE_AN_EVENT_EndDate = "EndDate";
    public static final String PARAM_CREATE_AN_EVENT_TotalSpace = "TotalSpace";
    public static final String PARAM_CREATE_AN_EVENT_StartTime = "StartTime";
    public static final String PARAM_CREATE_AN_EVENT_EndTime = "EndTime";
    public static final String PARAM_CREATE_AN_EVENT_EventDescription = "EventDescription";
    public static final String PARAM_CREATE_AN_EVENT_DressCode = "DressCode";
    public static final String PARAM_CREATE_AN_EVENT_BookingName = "BookingName";
    public static final String PARAM_CREATE_AN_EVENT_BookingDescription = "BookingDescription";
    public static final String PARAM_CREATE_AN_EVENT_BookingPrice = "BookingPrice";


    /**
     * The create group has no eventid, mapLat, mapLong or images keys; only the edit group defines
     * them.
     */
    public static final String CREATE_AN_EVENT_API_URL = BASE_URL + "event_create.php";


    //================== EDIT AN EVENT API ==================

    public static final String PARAM_EDIT_AN_EVENT_userid = "userid";
    /**
     * Apart from lower-case userid and the added eventid, map coordinate and images keys, the edit
     * group repeats the create group's literals exactly.
     */
    public static final String PARAM_EDIT_AN_EVENT_eventid = "eventid";
    public static final String PARAM_EDIT_AN_EVENT_EventLocationName = "EventLocationName";
    public static final String PARAM_EDIT_AN_EVENT_Address = "Address";
    public static final String PARAM_EDIT_AN_EVENT_Zipcode = "Zipcode";
    public static final String PARAM_EDIT_AN_EVENT_City = "City";
    public static final String PARAM_EDIT_AN_EVENT_State = "State";
    public static final String PARAM_EDIT_AN_EVENT_Country = "Country";

    public static final String PARAM_EDIT_AN_EVENT_mapLat = "mapLat";
    public static final String PARAM_EDIT_AN_EVENT_mapLong = "mapLong";

    public static final String PARAM_EDIT_AN_EVENT_StartDate = "StartDate";
    public static final String PARAM_EDIT_AN_EVENT_EndDate = "EndDate";
    public static final String PARAM_EDIT_AN_EVENT_TotalSpace = "TotalSpace";
    public static final String PARAM_EDIT_AN_EVENT_StartTime = "StartTime";
    public static final String PARAM_EDIT_AN_EVENT_EndTime = "EndTime";
    public static final String PARAM_EDIT_AN_EVENT_EventDescription = "EventDescription";
    public static final String PARAM_EDIT_AN_EVENT_DressCode = "DressCode";
    public static final String PARAM_EDIT_AN_EVENT_BookingName = "BookingName";
    public static final String PARAM_EDIT_AN_EVENT_BookingPrice = "BookingPrice";
    public static final String PARAM_EDIT_AN_EVENT_BookingDescription = "BookingDescription";
    public static final String PARAM_EDIT_AN_EVENT_images = "images";

    public static final String EDIT_AN_EVENT_API_URL = BASE_URL + "editEvent.php";


    //================== ADD LIKE (COMMENT) API ==================

    public static final String PARAM_ADD_LIKE_userid = "userid";
    public static final String PARAM_ADD_LIKE_postid = "postid";
    public static final String PARAM_ADD_LIKE_commentid = "commentid";
    public static final String PARAM_ADD_LIKE_status = "status";
    /**
     * Liking a comment sends postid and commentid together, along with userid and status.
     */
    public static final String ADD_LIKE_API_URL = BASE_URL + "addCommentLike.php";


    //================== GET EVENT LISTING API ==================

    public static final String PARAM_GET_EVENT_LISTING_userid = "userid";
    public static final String PARAM_GET_EVENT_LISTING_page = "page";
    public static final String GET_EVENT_LISTING_API_URL = BASE_URL + "EventListing.php";

    //================== GET RECENT EVENT LISTING API ==================

    public static final String PARAM_GET_RECENT_EVENT_LISTING_page = "page";
    /**
     * Recent events take only a page key, with no user id, unlike GET_EVENT_LISTING, which also
     * sends userid.
     */
    public static final String GET_RECENT_EVENT_LISTING_API_URL = BASE_URL + "RecentEventListing.php";


    //================== FRIEND DETAIL API ==================

    public static final String PARAM_FRIEND_DETAIL_friendid = "friendid";
    /**
     * The other member is sent as friendid here, not as the otherid used by the friend-request
     * groups.
     */
    public static final String PARAM_FRIEND_DETAIL_userid = "userid";
    public static final String FRIEND_DETAIL_API_URL = BASE_URL + "friendsData.php";


    //================== SEARCH MEMBERS API ==================

    public static final String PARAM_SEARCH_MEMBERS_userid = "userid";
    public static final String PARAM_SEARCH_MEMBERS_name = "name";
    public static final String PARAM_SEARCH_MEMBERS_gender = "gender";
    /**
     * Member search uses lat, long and miles, the same literals as topic search.
     */
    public static final String PARAM_SEARCH_MEMBERS_lat = "lat";
    public static final String PARAM_SEARCH_MEMBERS_long = "long";
    public static final String PARAM_SEARCH_MEMBERS_fromdob = "fromdob";
    public static final String PARAM_SEARCH_MEMBERS_todob = "todob";
    public static final String PARAM_SEARCH_MEMBERS_city = "city";
    public static final String PARAM_SEARCH_MEMBERS_miles = "miles";

    public static final String SEARCH_MEMBERS_API_URL = BASE_URL + "searchMember.php";


    //================== SEARCH EVENT API ==================

    public static final String PARAM_SEARCH_EVENT_latitude = "latitude";
    /**
     * Event search spells coordinates latitude and longitude in lower case, a form no other group
     * uses.
     */
    public static final String PARAM_SEARCH_EVENT_longitude = "longitude";
    public static final String PARAM_SEARCH_EVENT_EventLocationName = "EventLocationName";
    public static final String PARAM_SEARCH_EVENT_City = "City";
    public static final String PARAM_SEARCH_EVENT_Country = "Country";
    public static final String PARAM_SEARCH_EVENT_StartDate = "StartDate";
    public static final String PARAM_SEARCH_EVENT_EndDate = "EndDate";

    public static final String SEARCH_EVENT_API_URL = BASE_URL + "SearchEvent.php";


    //================== BOOKED USERS LIST API ==================

    public static final String PARAM_BOOKED_USERS_LIST_userid = "UserId";
    /**
     * Booked-users and booking requests send UserId and EventId with capitals, while the delete
     * and cancel-booking groups send eventid in lower case.
     */
    public static final String PARAM_BOOKED_USERS_LIST_EventId = "EventId";

    public static final String BOOKED_USERS_LIST_API_URL = BASE_URL + "BookedEventUserDetails.php";


    //================== EVENT BOOK API ==================

    public static final String PARAM_EVENT_BOOK_UserId = "UserId";
    public static final String PARAM_EVENT_BOOK_EventId = "EventId";
    /**
     * Seats is sent only by the booking request.
     */
    public static final String PARAM_EVENT_BOOK_Seats = "Seats";
    public static final String EVENT_BOOK_API_URL = BASE_URL + "event_book.php";


    //================== CANCEL REQUEST API ==================

    public static final String CancelRequest_API_URL = BASE_URL + "cancelRequest.php";


    //================== UPLOAD TOPIC (FORUMS) PHOTOS API ==================


    public static final String UPLOAD_TOPIC_PHOTOS_API_URL = BASE_URL + "topic_image_upload.php";


    //================== UPLOAD CHAT PHOTOS API ==================


    public static final String UPLOAD_CHAT_PHOTOS_API_URL = BASE_URL + "uploadChatImage.php";


    //================== CHANGE NOTIFICATION ==================
    public static final String PARAM_CHANGE_NOTIFICATION_STATUS_userid = "userid";
    public static final String PARAM_CHANGE_NOTIFICATION_STATUS_status = "status";
    /**
     * Besides the general status key, one key per category (chatstatus, eventstatus,
     * publicpoststatus, publiccommentstatus) is defined for the same notification endpoint.
     */
    public static final String PARAM_CHANGE_PRIVATE_CHAT_NOTIFICATION_STATUS = "chatstatus";
    public static final String PARAM_CHANGE_EVENT_NOTIFICATION_STATUS = "eventstatus";
    public static final String PARAM_CHANGE_PUBLIC_POSTS_NOTIFICATION_STATUS = "publicpoststatus";

    public static final String PARAM_CHANGE_PUBLIC_COMMENTS_NOTIFICATION_STATUS = "publiccommentstatus";
    public static final String CHANGE_NOTIFICATION_STATUS_API_URL = BASE_URL + "NotificationOnOff.php";


    //================== CHAT NOTIFICATION ==================

    public static final String PARAM_CHAT_NOTIFICATION_description = "description";
    public static final String PARAM_CHAT_NOTIFICATION_userid = "userid";
    public static final String PARAM_CHAT_NOTIFICATION_roomid = "roomid";
    public static final String PARAM_CHAT_NOTIFICATION_title = "title";
    /**
     * These five keys are exactly the ones ChatNotificationAPIThread puts in its request; otherId
     * here has a capital I, unlike otherid elsewhere.
     */
    public static final String PARAM_CHAT_NOTIFICATION_otherId = "otherId";
    public static final String CHAT_NOTIFICATION_API_URL = BASE_URL + "chatNotification.php";


    //================== DELETE COMMENT API ==================

    public static final String PARAM_DELETE_COMMENT_commentid = "commentid";
    public static final String DELETE_COMMENT_API_URL = BASE_URL + "deleteComment.php";


    //================== DELETE TOPIC (POST) API ==================

    public static final String PARAM_DELETE_TOPIC_postid = "postid";
    public static final String DELETE_TOPIC_API_URL = BASE_URL + "deletePost.php";


    //================== DELETE EVENT API ==================

    public static final String PARAM_DELETE_EVENT_eventid = "eventid";
    public static final String DELETE_EVENT_API_URL = BASE_URL + "deleteEvent.php";


    //================== CANCEL BOOKING EVENT API ==================

    public static final String PARAM_CANCEL_BOOKING_EVENT_userid = "userid";
    /**
     * Cancelling a booking sends lower-case userid and eventid, whereas booking through
     * EVENT_BOOK_API_URL sends UserId and EventId.
     */
    public static final String PARAM_CANCEL_BOOKING_EVENT_eventid = "eventid";
    public static final String CANCEL_BOOKING_EVENT_API_URL = BASE_URL + "cancelBookEvent.php";


    //================== PROFILE VIEW API ==================

    public static final String PARAM_PROFILE_VIEW_VIEWER_ID = "viewer_id";
    /**
     * The profile-view keys use underscores, viewer_id and profile_id, unlike every other key
     * here.
     */
    public static final String PARAM_PROFILE_VIEW_PROFILE_ID = "profile_id";
    public static final String PROFILE_VIEW_API = BASE_URL + "profileViews.php";


    //================== PROFILE VIEWERS API ==================

    public static final String PARAM_VIEWERS_LIST_userid = "userid";
    public static final String PROFILE_VIEWERS_API = BASE_URL + "get_profile_views.php";


}
