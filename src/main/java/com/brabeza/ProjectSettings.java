/*
 * Declares an empty public class with no fields or methods.
 */
package com.brabeza;

public class ProjectSettings {
}
