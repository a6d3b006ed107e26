/*
 * Declares an empty final class with no members.
 */
package com.renlalix.view;

public final class ViewConstants {
}
