/*
 * Empty Log class in this package that declares no members.
 */
package com.branotro.util;

public class Log {
}
