package com.belvotia.base.util;

/**
 * Holds no members.
 */
public final class Placeholder {
}
