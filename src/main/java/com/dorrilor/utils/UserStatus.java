package com.dorrilor.utils;

/**
 * Presence sent to UserLastLogin.php by UpdateStatusThread; the name is the value sent.
 */
public enum UserStatus {
    Active,
    Inactive
}
