package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK (not served here): the result of an SDK command. This stand-in
 * runs no commands, so it carries nothing; the project only logs it.
 */
public class GTCmdMessage {
}
