/*
 * Names the two engines; MetaData passes the name of bitmap to its cube lookup.
 */
package com.tendcloud.enums;

public enum Engine {
	bitmap, counter
}
