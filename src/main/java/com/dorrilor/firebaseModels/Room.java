/*
 * Group data: a list of member ids and a string info map, both empty when created.
 */
package com.dorrilor.firebaseModels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Room {
    public ArrayList<String> member = new ArrayList<>();
    public Map<String, String> groupInfo = new HashMap<>();

    Room() {}
}
