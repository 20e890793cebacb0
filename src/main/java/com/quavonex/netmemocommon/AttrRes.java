/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.quavonex.netmemocommon;

public final class AttrRes {}
