package com.dorrilor.stubserver;

import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the app's own HTTP backend (the PHP scripts under APIConstants.BASE_URL), which
 * can't be had: the scripts and their state, all in memory. Every script APIConstants names is
 * answered with the request keys the app sends and the response keys it parses. Failures are
 * HTTP 200 with "success" 0 and the message under the key the calling screen reads ("msg",
 * "data", or for event_book/deleteEvent a one-element array under "data").
 *
 * Rules of this server:
 * - Free limits: a member without a current subscription (saveSubscription's enddate today or
 *   later) may post 5 topics (FREE_POST_LIMIT) and create 2 events (FREE_EVENT_LIMIT) in any 30
 *   days (FREE_PERIOD_DAYS; deleted ones count); past that, addPost.php and event_create.php
 *   answer "success" 3.
 * - Lists page by PAGE_SIZE from page 0; "TotalPages" is the last page index, as the screens
 *   page while page <= TotalPages. Topics, comments, members and recent events come newest
 *   first; EventListing holds the events not yet over, soonest first.
 * - get_app_version.php answers the manifest's versionCode, "1".
 * - Dates are "yyyy-MM-dd HH:mm:ss" in UTC (also Notifications' DateTimeUTC); event dates are
 *   taken as "yyyy-MM-dd" and answered as "dd/MMM/yyyy".
 * - Privacy (saveSettings.php): a field set to "Everyone" (or unset) is shown to everyone, one
 *   whose value names friends only to friends, any other value only to its owner; others get "".
 * - A distance filter (miles with a non-zero position) keeps only places with a known position
 *   within that many miles: a topic's place is its author's sign-up position.
 * - A new event's place is its creator's sign-up position (no geocoding here); an edit sets mapLat/mapLong.
 * - Notifications/<userid> entries are written through {@link NotificationWriter}: FriendRequest
 *   and FriendRequestAccept to the other member, PostAdded and eventCreate to the author's
 *   friends, PostComment to the topic's author, commentLike to the comment's author, eventBook
 *   and eventCancel to the event's creator, eventEdit and eventDelete to its bookers,
 *   ChatNotification to the receiver; each only while the receiver's switches allow it.
 *
 * login.php (no caller in the first commit) takes "userid" (the LOGIN keys; LoginActivity sends the
 * user name or e-mail under it), "username" (user name or e-mail) or "email",
 * "password", and optionally "token", "deviceType"; it answers {"success":1,"data":{the user's
 * row as MemberList gives it, "settings":{the 16 saveSettings.php keys},"notifications":{the 5
 * NotificationOnOff.php keys, "1"/"0"}}} or {"success":0,"msg":...}. deleteUser.php takes
 * "userid". image_upload.php takes "userid" and the file "uploadedfile" and answers "ImageName"
 * (the picture's URL). album_create.php takes "userid", "description" and "uploadedfile" and
 * answers "data" (the photo row of album_list.php). deleteAlbumImage.php takes "userid" and
 * "imageid".
 */
final class Backend {
    static final int FREE_POST_LIMIT = 5;
    static final int FREE_EVENT_LIMIT = 2;
    static final int FREE_PERIOD_DAYS = 30;
    static final int PAGE_SIZE = 10;
    static final String MANIFEST_VERSION_CODE = "1";

    /** An uploaded file. */
    static final class Upload {
        final String filename, mime;
        final byte[] data;

        Upload(String filename, String mime, byte[] data) {
            this.filename = filename;
            this.mime = mime;
            this.data = data;
        }
    }

    /** A refusal: its text goes to the caller under the key that caller reads. */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private static final class User {
        String id, password, lat = "0", lng = "0", subStart, subEnd, subType;
        /** When this member created topics and events, deleted ones included. */
        final List<Long> posted = new ArrayList<>(), eventsCreated = new ArrayList<>();
        final Map<String, String> f = new LinkedHashMap<>();
        final Map<String, String> privacy = new HashMap<>();
        final Map<String, String> switches = new LinkedHashMap<>();
    }

    private static final class Topic {
        String id, userid, title, description, forum, date;
    }

    private static final class Comment {
        String id, postid, userid, comment, date;
        final Set<String> likes = new HashSet<>();
    }

    private static final class Event {
        String id, userid;
        Date start, end;
        final Map<String, String> f = new LinkedHashMap<>();
        final Map<String, Integer> bookings = new LinkedHashMap<>();
    }

    private static final class Photo {
        String id, userid, url, description, date;
    }

    private static final String[] USER_FIELDS = {"username", "email", "name", "dob", "gender", "MaritalStatus",
            "LookingFor", "country", "city", "status", "image", "date", "firebaseToken", "deviceType", "To_find",
            "Height", "EyeColor", "BodyType", "Ethnicity", "Smoker", "drinks", "drugs", "cars", "childrens", "loginDate"};
    private static final String[] MORE_FIELDS = {"To_find", "Height", "EyeColor", "BodyType", "Ethnicity", "Smoker",
            "drinks", "drugs", "cars", "childrens"};
    private static final String[] EVENT_FIELDS = {"EventLocationName", "Address", "City", "State", "Zipcode", "Country",
            "StartTime", "EndTime", "DressCode", "EventDescription", "BookingName", "BookingDescription", "BookingPrice",
            "TotalSpace"};
    /** saveSettings.php keys, each with the row fields it hides. */
    private static final String[][] PRIVACY = {{"ProfilePicture", "image"}, {"Age", "dob"}, {"GenderType", "gender"},
            {"dob", "dob"}, {"MaritalStatus", "MaritalStatus"}, {"lokkingFor", "LookingFor"}, {"country", "country"},
            {"city", "city"}, {"To_find", "To_find"}, {"Height", "Height"}, {"EyeColor", "EyeColor"},
            {"BodyType", "BodyType"}, {"Ethnicity", "Ethnicity"}, {"Smoker", "Smoker"}, {"drinks", "drinks"},
            {"drugs", "drugs"}};
    private static final String[] SWITCHES = {"status", "publicpoststatus", "publiccommentstatus", "eventstatus", "chatstatus"};
    /** Scripts whose callers read a failure text under "data" (a string). */
    private static final Set<String> FAIL_AS_DATA = new HashSet<>(Arrays.asList("register", "forgotPassword",
            "postListing", "PostCommentList", "MemberList", "searchMember", "EventListing", "SearchEvent",
            "RecentEventListing", "get_profile_views"));
    /** Scripts whose callers read a failure text as element 0 of a "data" array. */
    private static final Set<String> FAIL_AS_ARRAY = new HashSet<>(Arrays.asList("event_book", "deleteEvent"));

    private final String uploadsUrl;
    private final NotificationWriter notifications = new NotificationWriter();
    private String appVersion;
    private int nextId;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** "from>to" pending friend requests and "a|b" (a < b) friendships. */
    private final Set<String> requests = new HashSet<>(), friendships = new HashSet<>();
    /** profile id -> viewer id -> time of the last view. */
    private final Map<String, Map<String, Long>> views = new HashMap<>();

    Backend(String uploadsUrl) {
        this.uploadsUrl = uploadsUrl;
        reset();
    }

    /** Ids keep counting, so that no later account meets an earlier one's Firebase entries. */
    synchronized void reset() {
        appVersion = MANIFEST_VERSION_CODE;
        for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(users, topics, comments, events, photos, uploads, views)) m.clear();
        requests.clear();
        friendships.clear();
    }

    synchronized void setAppVersion(String versionCode) {
        appVersion = versionCode;
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    /** Runs script "name.php"; null when there is no such script. */
    synchronized JSONObject run(String file, Map<String, String> p, Map<String, Upload> files) {
        String script = file.endsWith(".php") ? file.substring(0, file.length() - 4) : file;
        Map<String, Object> out;
        try {
            out = dispatch(script, p, files);
            if (out == null) return null;
        } catch (Fail e) {
            out = map("success", 0);
            if (FAIL_AS_ARRAY.contains(script)) {
                out.put("data", Collections.singletonList(e.getMessage()));
            } else {
                out.put(FAIL_AS_DATA.contains(script) ? "data" : "msg", e.getMessage());
            }
            if (script.equals("BookedEventUserDetails")) bookingCounters(events.get(p(p, "EventId")), p(p, "UserId"), out);
        }
        return new JSONObject(out);
    }

    private Map<String, Object> dispatch(String script, Map<String, String> p, Map<String, Upload> files) {
        switch (script) {
            case "get_app_version":
                if (!"Android".equalsIgnoreCase(p(p, "Platform"))) throw new Fail("No release for this platform");
                return ok("msg", appVersion);
            case "register": return register(p);
            case "login": return login(p);
            case "forgotPassword":
                if (findUser(p(p, "email")) == null) throw new Fail("No account uses this e-mail address");
                return ok("msg", "A link to reset your password has been sent to your e-mail address");
            case "changePassword": {
                User u = user(p(p, "userid"));
                if (!u.password.equals(p(p, "OldPassword"))) throw new Fail("Your old password is not correct");
                if (p(p, "NewPassword").isEmpty()) throw new Fail("Please enter a new password");
                u.password = p(p, "NewPassword");
                return ok("msg", "Your password has been changed");
            }
            case "logout": {
                User u = user(p(p, "userid"));
                u.f.put("status", "Inactive");
                u.f.put("firebaseToken", "");
                return ok("msg", "You have been logged out");
            }
            case "UserLastLogin": {
                User u = user(p(p, "userid"));
                u.f.put("status", p(p, "status"));
                u.f.put("loginDate", now());
                return ok();
            }
            case "deleteUser": return deleteUser(user(p(p, "userid")));
            case "editProfile": {
                User u = user(p(p, "userid"));
                for (String k : new String[]{"name", "dob", "gender", "MaritalStatus", "country", "city"}) set(u.f, k, p.get(k));
                set(u.f, "LookingFor", p.get("lokkingFor"));
                for (String k : MORE_FIELDS) set(u.f, k, p.get(k));
                return ok("msg", "Your profile has been updated");
            }
            case "saveSettings": {
                User u = user(p(p, "userid"));
                for (String[] rule : PRIVACY) set(u.privacy, rule[0], p.get(rule[0]));
                return ok("msg", "Your settings have been saved");
            }
            case "NotificationOnOff": {
                User u = user(p(p, "userid"));
                for (String k : SWITCHES) set(u.switches, k, p.get(k));
                return ok("msg", "Your notification settings have been saved");
            }
            case "getSubscription": {
                User u = user(p(p, "userid"));
                if (u.subEnd == null) throw new Fail("No subscription found");
                return ok("msg", map("startdate", u.subStart, "enddate", u.subEnd, "type", u.subType));
            }
            case "saveSubscription": {
                User u = user(p(p, "userid"));
                if (parseDate(p(p, "enddate")) == null) throw new Fail("Please send a valid end date");
                u.subStart = p(p, "startdate");
                u.subEnd = p(p, "enddate");
                u.subType = p(p, "type");
                return ok("msg", "Your subscription has been saved");
            }
            case "image_upload": {
                User u = user(p(p, "userid"));
                u.f.put("image", store(files, "Please choose a picture"));
                return ok("msg", "Your profile picture has been updated", "ImageName", u.f.get("image"));
            }
            case "topic_image_upload":
            case "uploadChatImage":
                return ok("ImageName", store(files, "Please choose an image"));
            case "album_list": {
                User u = user(p(p, "userid"));
                List<Object> rows = new ArrayList<>();
                for (Photo ph : photosOf(u.id)) rows.add(photoRow(ph, true));
                return ok("data", rows);
            }
            case "album_create": {
                User u = user(p(p, "userid"));
                Photo ph = new Photo();
                ph.url = store(files, "Please choose a photo");
                ph.id = id();
                ph.userid = u.id;
                ph.description = p(p, "description");
                ph.date = now();
                photos.put(ph.id, ph);
                return ok("msg", "Your photo has been added", "data", photoRow(ph, true));
            }
            case "deleteAlbumImage": {
                Photo ph = photos.get(p(p, "imageid"));
                if (ph == null || !ph.userid.equals(p(p, "userid"))) throw new Fail("Photo not found");
                photos.remove(ph.id);
                return ok("msg", "Your photo has been deleted");
            }
            case "add_friend": return addFriend(user(p(p, "userid")), user(p(p, "otherid")));
            case "cancelRequest": {
                User me = user(p(p, "userid")), other = user(p(p, "otherid"));
                if (!requests.remove(me.id + ">" + other.id) && !friendships.remove(pair(me.id, other.id))) {
                    throw new Fail("There is no friend request or friendship to cancel");
                }
                return ok("msg", "Friend Request Canceled");
            }
            case "AcceptDeleteRequest": {
                User me = user(p(p, "userid")), other = user(p(p, "otherid"));
                if (!requests.remove(other.id + ">" + me.id)) throw new Fail("Friend request not found");
                if (!"accepted".equals(p(p, "status"))) return ok("msg", "Friend Request Deleted");
                friendships.add(pair(me.id, other.id));
                notify(other, me, "FriendRequestAccept", "Friend request accepted",
                        name(me) + " accepted your friend request", map("id", me.id, "image", me.f.get("image")));
                return ok("msg", "Friend Request Accepted");
            }
            case "friendRequestList": {
                User me = user(p(p, "userid"));
                List<Object> friends = new ArrayList<>(), incoming = new ArrayList<>();
                for (User u : users.values()) {
                    if (areFriends(me.id, u.id)) friends.add(userRow(u, me.id));
                    if (requests.contains(u.id + ">" + me.id)) incoming.add(userRow(u, me.id));
                }
                return ok("FriendList", friends, "FriendRequestList", incoming);
            }
            case "friendsData": {
                User me = user(p(p, "userid")), other = user(p(p, "friendid"));
                Map<String, Object> row = userRow(other, me.id);
                row.put("friendStatus", areFriends(me.id, other.id) ? "accepted"
                        : requests.contains(me.id + ">" + other.id) ? "Pending"
                        : requests.contains(other.id + ">" + me.id) ? "confirm pending" : "NotFriend");
                List<Object> images = new ArrayList<>();
                for (Photo ph : photosOf(other.id)) images.add(photoRow(ph, false));
                row.put("imageArray", images);
                return ok("FriendData", row);
            }
            case "profileViews": {
                User viewer = user(p(p, "viewer_id")), profile = user(p(p, "profile_id"));
                if (!viewer.id.equals(profile.id)) viewsOf(profile.id).put(viewer.id, System.currentTimeMillis());
                return ok();
            }
            case "get_profile_views": {
                User me = user(p(p, "userid"));
                List<Map.Entry<String, Long>> seen = new ArrayList<>(viewsOf(me.id).entrySet());
                Collections.sort(seen, (a, b) -> Long.compare(b.getValue(), a.getValue()));
                List<Object> rows = new ArrayList<>();
                for (Map.Entry<String, Long> e : seen) if (users.containsKey(e.getKey())) rows.add(userRow(users.get(e.getKey()), me.id));
                return ok("data", rows);
            }
            case "MemberList": {
                User me = user(p(p, "userid"));
                return paged(members(me, null), p(p, "page"));
            }
            case "searchMember": {
                User me = user(p(p, "userid"));
                return paged(members(me, p), "0");
            }
            case "addPost": return addPost(user(p(p, "userid")), p);
            case "postListing": return postListing(user(p(p, "userid")), p);
            case "deletePost": {
                Topic t = topic(p(p, "postid"));
                topics.remove(t.id);
                comments.values().removeIf(c -> c.postid.equals(t.id));
                return ok("msg", "Your post has been deleted");
            }
            case "PostCommentList": {
                Topic t = topic(p(p, "postid"));
                List<Comment> list = new ArrayList<>();
                for (Comment c : comments.values()) if (c.postid.equals(t.id)) list.add(0, c);
                List<Object> rows = new ArrayList<>();
                for (Comment c : list) rows.add(commentRow(c, p(p, "userid")));
                return paged(rows, p(p, "page"));
            }
            case "addPostComment": {
                User me = user(p(p, "userid"));
                Topic t = topic(p(p, "postid"));
                if (p(p, "comment").isEmpty()) throw new Fail("Please write a comment");
                Comment c = new Comment();
                c.id = id();
                c.postid = t.id;
                c.userid = me.id;
                c.comment = p(p, "comment");
                c.date = now();
                comments.put(c.id, c);
                User author = users.get(t.userid);
                if (author != null) notify(author, me, "PostComment", "New comment",
                        name(me) + " commented on your post " + t.title, topicRow(t, author.id));
                return ok("msg", "Your comment has been added");
            }
            case "addCommentLike": {
                User me = user(p(p, "userid"));
                Comment c = comments.get(p(p, "commentid"));
                if (c == null) throw new Fail("Comment not found");
                if (!"1".equals(p(p, "status"))) {
                    c.likes.remove(me.id);
                    return ok("msg", "Comment Unliked");
                }
                User author = users.get(c.userid);
                Topic t = topics.get(c.postid);
                if (c.likes.add(me.id) && author != null && t != null) {
                    notify(author, me, "commentLike", "Comment liked", name(me) + " liked your comment", topicRow(t, author.id));
                }
                return ok("msg", "Comment liked");
            }
            case "deleteComment": {
                if (comments.remove(p(p, "commentid")) == null) throw new Fail("Comment not found");
                return ok("msg", "Your comment has been deleted");
            }
            case "event_create": return saveEvent(user(p(p, "UserId")), null, p, files);
            case "editEvent": return saveEvent(user(p(p, "userid")), event(p(p, "eventid")), p, files);
            case "EventListing": {
                User me = user(p(p, "userid"));
                Date today = today();
                List<Event> list = new ArrayList<>();
                for (Event e : events.values()) if (!e.end.before(today)) list.add(e);
                Collections.sort(list, Comparator.comparing((Event e) -> e.start).thenComparing(e -> e.f.get("StartTime")));
                return paged(eventRows(list, me.id), p(p, "page"));
            }
            case "RecentEventListing": {
                List<Event> list = new ArrayList<>(events.values());
                Collections.reverse(list);
                return paged(eventRows(list, ""), p(p, "page"));
            }
            case "SearchEvent": return searchEvents(p);
            case "BookedEventUserDetails": {
                Event e = event(p(p, "EventId"));
                List<Object> rows = new ArrayList<>();
                for (String booker : e.bookings.keySet()) if (users.containsKey(booker)) rows.add(userRow(users.get(booker), p(p, "UserId")));
                return bookingCounters(e, p(p, "UserId"), ok("data", rows));
            }
            case "event_book": {
                User me = user(p(p, "UserId"));
                Event e = event(p(p, "EventId"));
                int seats = number(p(p, "Seats"), "Please choose the number of seats");
                if (e.userid.equals(me.id)) throw new Fail("You can't book your own event");
                if (e.bookings.containsKey(me.id)) throw new Fail("You have already booked this event");
                if (seats < 1 || seats > seatsLeft(e)) throw new Fail("Sorry, not enough seats are left");
                e.bookings.put(me.id, seats);
                notifyAbout(e, Collections.singleton(e.userid), me, "eventBook", "Event booked", " booked your event ");
                return ok("msg", "Event has been booked");
            }
            case "cancelBookEvent": {
                User me = user(p(p, "userid"));
                Event e = event(p(p, "eventid"));
                if (e.bookings.remove(me.id) == null) throw new Fail("You have not booked this event");
                notifyAbout(e, Collections.singleton(e.userid), me, "eventCancel", "Booking cancelled", " cancelled the booking of your event ");
                return ok("msg", "Your booking has been cancelled");
            }
            case "deleteEvent": {
                User me = user(p(p, "userid"));
                Event e = event(p(p, "eventid"));
                if (!e.userid.equals(me.id)) throw new Fail("Only the creator can delete this event");
                events.remove(e.id);
                notifyAbout(e, e.bookings.keySet(), me, "eventDelete", "Event deleted", " deleted the event ");
                return ok("msg", "The event has been deleted");
            }
            case "chatNotification": {
                User me = user(p(p, "userid")), other = user(p(p, "otherId"));
                notify(other, me, "ChatNotification", p(p, "title"), p(p, "description"),
                        map("id", me.id, "name", me.f.get("name"), "image", me.f.get("image")));
                return ok();
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts and members

    private Map<String, Object> register(Map<String, String> p) {
        String username = p(p, "username"), email = p(p, "email");
        if (username.isEmpty() || email.isEmpty() || p(p, "password").isEmpty()) throw new Fail("Please fill all the fields");
        for (User u : users.values()) {
            if (u.f.get("username").equalsIgnoreCase(username)) throw new Fail("This username is already taken");
            if (u.f.get("email").equalsIgnoreCase(email)) throw new Fail("This e-mail address is already registered");
        }
        User u = new User();
        u.id = id();
        u.password = p(p, "password");
        for (String k : USER_FIELDS) u.f.put(k, "");
        u.f.put("username", username);
        u.f.put("email", email);
        for (String k : new String[]{"name", "dob", "gender", "country", "city", "deviceType"}) u.f.put(k, p(p, k));
        u.f.put("MaritalStatus", p(p, "maritalStatus"));
        u.f.put("LookingFor", p(p, "lokkingFor"));
        u.f.put("firebaseToken", p(p, "token"));
        u.f.put("status", "Inactive");
        u.f.put("date", now());
        u.lat = p(p, "Latitude");
        u.lng = p(p, "Longitude");
        for (String[] rule : PRIVACY) u.privacy.put(rule[0], "Everyone");
        for (String k : SWITCHES) u.switches.put(k, "1");
        users.put(u.id, u);
        return ok("msg", "Registration success, please verify your email.");
    }

    private Map<String, Object> login(Map<String, String> p) {
        User u = findUser(p.containsKey("userid") ? p(p, "userid") : p.containsKey("username") ? p(p, "username") : p(p, "email"));
        if (u == null || !u.password.equals(p(p, "password"))) throw new Fail("Invalid username or password");
        if (p.containsKey("token")) u.f.put("firebaseToken", p(p, "token"));
        if (p.containsKey("deviceType")) u.f.put("deviceType", p(p, "deviceType"));
        u.f.put("status", "Active");
        u.f.put("loginDate", now());
        Map<String, Object> data = userRow(u, u.id);
        data.put("settings", new LinkedHashMap<>(u.privacy));
        data.put("notifications", new LinkedHashMap<>(u.switches));
        return ok("data", data);
    }

    private Map<String, Object> deleteUser(User u) {
        users.remove(u.id);
        requests.removeIf(r -> r.startsWith(u.id + ">") || r.endsWith(">" + u.id));
        friendships.removeIf(f -> f.startsWith(u.id + "|") || f.endsWith("|" + u.id));
        topics.values().removeIf(t -> t.userid.equals(u.id));
        comments.values().removeIf(c -> c.userid.equals(u.id) || !topics.containsKey(c.postid));
        for (Comment c : comments.values()) c.likes.remove(u.id);
        events.values().removeIf(e -> e.userid.equals(u.id));
        for (Event e : events.values()) e.bookings.remove(u.id);
        photos.values().removeIf(ph -> ph.userid.equals(u.id));
        views.remove(u.id);
        for (Map<String, Long> v : views.values()) v.remove(u.id);
        return ok("msg", "Your account has been deleted");
    }

    private Map<String, Object> addFriend(User me, User other) {
        if (me.id.equals(other.id)) throw new Fail("You can't add yourself as a friend");
        if (areFriends(me.id, other.id)) throw new Fail("You are already friends");
        if (requests.contains(me.id + ">" + other.id) || requests.contains(other.id + ">" + me.id)) {
            throw new Fail("A friend request is already pending");
        }
        requests.add(me.id + ">" + other.id);
        notify(other, me, "FriendRequest", "New friend request", name(me) + " sent you a friend request",
                map("id", me.id, "image", me.f.get("image")));
        return ok("msg", "Friend request sent");
    }

    /** Other members, filtered by the search keys when p is given, most recently active first. */
    private List<Object> members(User me, Map<String, String> p) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (!u.id.equals(me.id)) list.add(u);
        Collections.sort(list, (a, b) -> b.f.get("loginDate").compareTo(a.f.get("loginDate")));
        Date from = p == null ? null : parseDate(p(p, "fromdob")), to = p == null ? null : parseDate(p(p, "todob"));
        if (from != null && to != null && from.after(to)) {
            Date swap = from;
            from = to;
            to = swap;
        }
        List<Object> rows = new ArrayList<>();
        for (User u : list) {
            Map<String, Object> row = userRow(u, me.id);
            if (p != null) {
                String name = p(p, "name").toLowerCase(Locale.US), city = p(p, "city").toLowerCase(Locale.US);
                if (!(row.get("name") + " " + row.get("username")).toLowerCase(Locale.US).contains(name)) continue;
                if (!p(p, "gender").isEmpty() && !p(p, "gender").equalsIgnoreCase((String) row.get("gender"))) continue;
                if (!((String) row.get("city")).toLowerCase(Locale.US).contains(city)) continue;
                Date dob = parseDate((String) row.get("dob"));
                if ((from != null && (dob == null || dob.before(from))) || (to != null && (dob == null || dob.after(to)))) continue;
                if (!near(p(p, "miles"), p(p, "lat"), p(p, "long"), u.lat, u.lng)) continue;
            }
            rows.add(row);
        }
        return rows;
    }

    private Map<String, Object> userRow(User u, String viewer) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", u.id);
        row.putAll(u.f);
        for (String[] rule : PRIVACY) if (!visible(u, rule[0], viewer)) row.put(rule[1], "");
        return row;
    }

    private boolean visible(User u, String setting, String viewer) {
        String v = u.privacy.get(setting);
        if (v == null || v.isEmpty() || v.equalsIgnoreCase("Everyone") || u.id.equals(viewer)) return true;
        return v.toLowerCase(Locale.US).contains("friend") && areFriends(u.id, viewer);
    }

    // ---------------------------------------------------------------- forum

    private Map<String, Object> addPost(User me, Map<String, String> p) {
        if (p(p, "title").isEmpty() || p(p, "description").isEmpty()) throw new Fail("Please enter a title and a description");
        if (inFreePeriod(me.posted) >= FREE_POST_LIMIT && !member(me)) {
            return map("success", 3, "msg", "You have reached the limit of " + FREE_POST_LIMIT
                    + " free posts. Please buy membership to post unlimited topics.");
        }
        Topic t = new Topic();
        t.id = id();
        t.userid = me.id;
        t.title = p(p, "title");
        t.description = p(p, "description");
        t.forum = p(p, "forum");
        t.date = now();
        me.posted.add(System.currentTimeMillis());
        topics.put(t.id, t);
        for (User friend : friendsOf(me.id)) notify(friend, me, "PostAdded", "New post",
                name(me) + " added a new post " + t.title, topicRow(t, friend.id));
        return ok("msg", "Post added successfully!!!");
    }

    private Map<String, Object> postListing(User me, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        List<Topic> list = new ArrayList<>(topics.values());
        Collections.reverse(list);
        for (Topic t : list) {
            User author = users.get(t.userid);
            if (author != null && near(p(p, "miles"), p(p, "lat"), p(p, "long"), author.lat, author.lng)) rows.add(topicRow(t, me.id));
        }
        return paged(rows, p(p, "page"));
    }

    private Map<String, Object> topicRow(Topic t, String viewer) {
        User author = users.get(t.userid);
        int count = 0;
        for (Comment c : comments.values()) if (c.postid.equals(t.id)) count++;
        return map("postid", t.id, "id", t.id, "title", t.title, "description", t.description, "forum", t.forum,
                "userid", t.userid, "date", t.date, "username", author == null ? "" : author.f.get("username"),
                "image", author == null || !visible(author, "ProfilePicture", viewer) ? "" : author.f.get("image"),
                "count", count, "PostStatus", t.userid.equals(viewer) ? 1 : 0);
    }

    private Map<String, Object> commentRow(Comment c, String viewer) {
        User author = users.get(c.userid);
        return map("commentid", c.id, "name", author == null ? "" : author.f.get("name"), "comment", c.comment,
                "image", author == null || !visible(author, "ProfilePicture", viewer) ? "" : author.f.get("image"),
                "date", c.date, "userid", c.userid, "LikeStatus", c.likes.contains(viewer) ? 1 : 0,
                "LikeCount", c.likes.size(), "commentStatus", c.userid.equals(viewer) ? 1 : 0);
    }

    // ---------------------------------------------------------------- events

    private Map<String, Object> saveEvent(User me, Event old, Map<String, String> p, Map<String, Upload> files) {
        if (old != null && !old.userid.equals(me.id)) throw new Fail("Only the creator can edit this event");
        for (String k : new String[]{"EventLocationName", "Address", "City", "Country", "StartTime", "EndTime", "EventDescription"}) {
            if (p(p, k).isEmpty()) throw new Fail("Please fill all the fields");
        }
        Date start = parseDate(p(p, "StartDate")), end = parseDate(p(p, "EndDate"));
        if (start == null || end == null) throw new Fail("Please choose the start and end dates");
        int total = number(p(p, "TotalSpace"), "Please enter the total space");
        if (old != null && total < total(old) - seatsLeft(old)) throw new Fail("More seats are booked than this total space");
        if (old == null) {
            if (inFreePeriod(me.eventsCreated) >= FREE_EVENT_LIMIT && !member(me)) {
                return map("success", 3, "msg", "Please buy membership to post unlimited events.");
            }
        }
        String image = old != null && !files.containsKey("uploadedfile") ? old.f.get("image") : store(files, "Please choose an event photo");
        Event e = old != null ? old : new Event();
        if (old == null) {
            e.id = id();
            e.userid = me.id;
            me.eventsCreated.add(System.currentTimeMillis());
            e.f.put("CreateDate", now());
            e.f.put("Latitude", me.lat);
            e.f.put("Longitude", me.lng);
        } else {
            e.f.put("Latitude", p(p, "mapLat"));
            e.f.put("Longitude", p(p, "mapLong"));
        }
        for (String k : EVENT_FIELDS) e.f.put(k, p(p, k));
        e.f.put("image", image);
        e.start = start;
        e.end = end;
        events.put(e.id, e);
        if (old == null) {
            List<String> friends = new ArrayList<>();
            for (User friend : friendsOf(me.id)) friends.add(friend.id);
            notifyAbout(e, friends, me, "eventCreate", "New event", " created the event ");
            return ok("msg", "Your event has been created");
        }
        notifyAbout(e, e.bookings.keySet(), me, "eventEdit", "Event updated", " updated the event ");
        return ok("msg", "Your event has been updated", "data", eventRow(e, me.id));
    }

    private Map<String, Object> searchEvents(Map<String, String> p) {
        String text = p(p, "EventLocationName").toLowerCase(Locale.US), city = p(p, "City").toLowerCase(Locale.US);
        Date from = parseDate(p(p, "StartDate")), to = parseDate(p(p, "EndDate"));
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) {
            String words = (e.f.get("EventLocationName") + " " + e.f.get("Address") + " " + e.f.get("EventDescription")).toLowerCase(Locale.US);
            if (!words.contains(text) || !e.f.get("City").toLowerCase(Locale.US).contains(city)) continue;
            if (!p(p, "Country").isEmpty() && !p(p, "Country").equalsIgnoreCase(e.f.get("Country"))) continue;
            if ((from != null && e.end.before(from)) || (to != null && e.start.after(to))) continue;
            if (!near("50", p(p, "latitude"), p(p, "longitude"), e.f.get("Latitude"), e.f.get("Longitude"))) continue;
            list.add(e);
        }
        Collections.sort(list, Comparator.comparing((Event e) -> e.start));
        return paged(eventRows(list, ""), "0");
    }

    private List<Object> eventRows(List<Event> list, String viewer) {
        List<Object> rows = new ArrayList<>();
        for (Event e : list) rows.add(eventRow(e, viewer));
        return rows;
    }

    private Map<String, Object> eventRow(Event e, String viewer) {
        User owner = users.get(e.userid);
        Map<String, Object> row = map("id", e.id);
        row.putAll(e.f);
        row.put("StartDate", eventDate(e.start));
        row.put("EndDate", eventDate(e.end));
        row.put("Description", e.f.get("EventDescription"));
        row.put("UserId", e.userid);
        row.put("username", owner == null ? "" : owner.f.get("username"));
        row.put("name", owner == null ? "" : owner.f.get("name"));
        row.put("userimage", owner == null || !visible(owner, "ProfilePicture", viewer) ? "" : owner.f.get("image"));
        row.put("eventStatus", e.userid.equals(viewer) ? 1 : 0);
        return row;
    }

    private Map<String, Object> bookingCounters(Event e, String viewer, Map<String, Object> out) {
        out.put("TotalSeats", e == null ? "0" : String.valueOf(total(e)));
        out.put("PENDINGSEATS", e == null ? 0 : seatsLeft(e));
        out.put("status", e != null && e.bookings.containsKey(viewer) ? 1 : 0);
        return out;
    }

    private static int total(Event e) {
        return Integer.parseInt(e.f.get("TotalSpace"));
    }

    private static int seatsLeft(Event e) {
        int left = total(e);
        for (int seats : e.bookings.values()) left -= seats;
        return left;
    }

    // ---------------------------------------------------------------- notifications

    private void notifyAbout(Event e, Collection<String> to, User from, String type, String title, String verb) {
        for (String id : to) {
            if (users.containsKey(id)) notify(users.get(id), from, type, title,
                    name(from) + verb + e.f.get("EventLocationName"), eventRow(e, id));
        }
    }

    private void notify(User to, User from, String type, String title, String text, Map<String, Object> data) {
        if (to.id.equals(from.id) || !"1".equals(to.switches.get("status"))) return;
        String kind = type.startsWith("event") ? "eventstatus" : type.equals("PostAdded") ? "publicpoststatus"
                : type.equals("PostComment") || type.equals("commentLike") ? "publiccommentstatus"
                : type.equals("ChatNotification") ? "chatstatus" : null;
        if (kind != null && !"1".equals(to.switches.get(kind))) return;
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("Title", title);
        entry.put("Descriptions", text);
        entry.put("Data", new JSONObject(data).toString());
        entry.put("DateTimeUTC", now());
        entry.put("isRead", "false");
        entry.put("sendByUserId", from.id);
        entry.put("Type", type);
        entry.put("userName", name(from));
        notifications.write(to.id, entry);
    }

    // ---------------------------------------------------------------- helpers

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail("User not found");
        return u;
    }

    private Topic topic(String id) {
        Topic t = topics.get(id);
        if (t == null) throw new Fail("Post not found");
        return t;
    }

    private Event event(String id) {
        Event e = events.get(id);
        if (e == null) throw new Fail("Event not found");
        return e;
    }

    private User findUser(String usernameOrEmail) {
        for (User u : users.values()) {
            if (u.f.get("username").equalsIgnoreCase(usernameOrEmail) || u.f.get("email").equalsIgnoreCase(usernameOrEmail)) return u;
        }
        return null;
    }

    private static String name(User u) {
        return u.f.get("name").isEmpty() ? u.f.get("username") : u.f.get("name");
    }

    private boolean areFriends(String a, String b) {
        return friendships.contains(pair(a, b));
    }

    private List<User> friendsOf(String id) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (areFriends(id, u.id)) list.add(u);
        return list;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private Map<String, Long> viewsOf(String profile) {
        Map<String, Long> v = views.get(profile);
        if (v == null) views.put(profile, v = new HashMap<>());
        return v;
    }

    private List<Photo> photosOf(String userid) {
        List<Photo> list = new ArrayList<>();
        for (Photo ph : photos.values()) if (ph.userid.equals(userid)) list.add(0, ph);
        return list;
    }

    private static Map<String, Object> photoRow(Photo ph, boolean withDate) {
        Map<String, Object> row = map("imageId", ph.id, "imageName", ph.url, "description", ph.description);
        if (withDate) row.put("date", ph.date);
        return row;
    }

    /** True when the member's subscription end date is today or later. */
    private static boolean member(User u) {
        Date end = u.subEnd == null ? null : parseDate(u.subEnd);
        return end != null && !today().after(end);
    }

    private static int inFreePeriod(List<Long> times) {
        int n = 0;
        for (long t : times) if (System.currentTimeMillis() - t < FREE_PERIOD_DAYS * 24L * 3600 * 1000) n++;
        return n;
    }

    /** Stores the "uploadedfile" part and gives its URL. */
    private String store(Map<String, Upload> files, String missing) {
        Upload file = files.get("uploadedfile");
        if (file == null || file.data.length == 0) throw new Fail(missing);
        String name = id() + "_" + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, file);
        return uploadsUrl + name;
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static Map<String, Object> paged(List<Object> rows, String page) {
        int index = 0;
        try {
            index = Math.max(0, Integer.parseInt(page.trim()));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(rows.size(), index * PAGE_SIZE), to = Math.min(rows.size(), from + PAGE_SIZE);
        return ok("TotalPages", Math.max(0, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE - 1), "data", new ArrayList<>(rows.subList(from, to)));
    }

    /** Whether (lat2, lng2) lies within miles of (lat, lng); no filter without miles or a position. */
    private static boolean near(String miles, String lat, String lng, String lat2, String lng2) {
        double limit = decimal(miles), la = decimal(lat), lo = decimal(lng);
        if (limit <= 0 || (la == 0 && lo == 0)) return true;
        double la2 = decimal(lat2), lo2 = decimal(lng2);
        if (la2 == 0 && lo2 == 0) return false;
        double dLat = Math.toRadians(la2 - la), dLng = Math.toRadians(lo2 - lo);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h)) <= limit;
    }

    private static double decimal(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int number(String s, String message) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(message);
        }
    }

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static void set(Map<String, String> target, String key, String value) {
        if (value != null) target.put(key, value.trim());
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = map("success", 1);
        m.putAll(map(keyValues));
        return m;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String eventDate(Date d) {
        return new SimpleDateFormat("dd/MMM/yyyy", Locale.US).format(d);
    }

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy", "dd/MM/yyyy",
            "MM/dd/yyyy", "dd/MMM/yyyy", "dd MMM yyyy", "MMM dd, yyyy", "yyyy/MM/dd"};

    /** A calendar day from the date texts the app sends; null when none fits. */
    static Date parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) {
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                if (c.get(Calendar.YEAR) < 1000) continue;
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                return c.getTime();
            }
        }
        return null;
    }
}
