/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.dorrilor.database;

public class AccountSettingDB {

}
