// Stand-in for the social SDK's SocializeException: a sign-in or share failure.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
