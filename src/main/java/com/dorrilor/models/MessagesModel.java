/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.dorrilor.models;

public class MessagesModel {
}
