package com.belvotia.base.util;

/**
 * Posted when the server says the token expired (errno 21301); the application logs out.
 */
public final class LogoutEvent {
}
