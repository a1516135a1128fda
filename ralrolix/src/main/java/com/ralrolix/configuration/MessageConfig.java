package com.ralrolix.configuration;

/**
 * Static access to the message store; the same object as RalroLixPlugin's messageData.
 */
public class MessageConfig {

    public static MessageStorage MESSAGE_DATA;
}
